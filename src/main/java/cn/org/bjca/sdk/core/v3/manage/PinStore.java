/*
 * Keeps the engine PIN in LocalStore only while at least one holder needs it: a keep expiry in the
 * future, a fingerprint flag, or a non-empty JSON object of org-to-authId grants. Every setter
 * that can drop a holder ends with release, which deletes the PIN once no holder remains. The
 * readers also require the PIN itself, so a holder without a stored PIN counts as off.
 */
package cn.org.bjca.sdk.core.v3.manage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 免密签名：the engine's PIN, kept on the phone while a way of signing without the PIN window needs it: a PIN keep
 * (keepPin) that has not run out, fingerprint signing, or an org's auto-sign grant. The engine has one PIN, so one is kept.
 */
public final class PinStore {
    private static final String PIN = "pin";
    private static final String KEEP_UNTIL = "pinKeepUntil";
    private static final String FINGER = "fingerSign";
    private static final String GRANTS = "signAuto";

    public static String pin() {
        return LocalStore.getString(PIN);
    }

    public static void keep(String pin) {
        LocalStore.put(PIN, pin);
    }

    /** After the engine's PIN was set anew: a kept PIN becomes the new one. */
    public static void renew(String pin) {
        // Only a PIN already being kept is replaced; with none kept, the new PIN is not stored.
        if (pin() != null) {
            keep(pin);
        }
    }

    public static void keepUntil(long time) {
        LocalStore.put(KEEP_UNTIL, time);
    }

    /** Whether signing needs no PIN now (a PIN keep that has not run out). */
    public static boolean exempt() {
        String until = LocalStore.getString(KEEP_UNTIL);
        // The expiry is the decimal string of epoch millis; for example, keepUntil(now + 600000)
        // keeps exempt true for ten minutes.
        return until != null && pin() != null && Long.parseLong(until) > System.currentTimeMillis();
    }

    /** Ends the PIN keep; true when one was running. */
    public static boolean clearKeep() {
        // Read before the expiry is removed, because exempt is always false afterwards.
        boolean was = exempt();
        LocalStore.put(KEEP_UNTIL, null);
        release();
        return was;
    }

    public static boolean finger() {
        return LocalStore.getString(FINGER) != null && pin() != null;
    }

    public static void setFinger(boolean on) {
        // Any non-null value means on; null removes the key.
        LocalStore.put(FINGER, on ? "ON" : null);
        release();
    }

    private static JsonObject grants() {
        String json = LocalStore.getString(GRANTS);
        // Grants are one JSON object mapping orgId to authId, for example {"org1":"a9"}; a missing
        // key gives an empty object.
        return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    /** The authId of the org's auto-sign grant confirmed on this phone, or null. */
    public static String grant(String orgId) {
        JsonObject grants = grants();
        return grants.has(orgId) && pin() != null ? grants.get(orgId).getAsString() : null;
    }

    /** Keeps the org's grant (authId), or drops it (null). */
    public static void setGrant(String orgId, String authId) {
        JsonObject grants = grants();
        if (authId == null) {
            grants.remove(orgId);
        } else {
            grants.addProperty(orgId, authId);
        }
        // The whole object is rewritten; removing the last grant stores "{}", which grants() reads
        // back with size 0.
        LocalStore.put(GRANTS, grants.toString());
        release();
    }

    /** Forgets the PIN once nothing needs it. */
    private static void release() {
        // For example, after clearKeep with fingerprint off and grants "{}", all three checks pass
        // and the PIN key is removed.
        if (!exempt() && LocalStore.getString(FINGER) == null && grants().size() == 0) {
            LocalStore.put(PIN, null);
        }
    }
}
