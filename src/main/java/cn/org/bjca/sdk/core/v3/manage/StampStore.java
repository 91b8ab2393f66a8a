/*
 * A singleton that stores the personal stamp's Base64 image under one LocalStore key. Saving null
 * removes the key, and reading before the store has been opened gives null.
 */
package cn.org.bjca.sdk.core.v3.manage;

/**
 * 本地保存的个人签章（BASE64 图片）
 */
public class StampStore {
    private static final StampStore INSTANCE = new StampStore();
    private static final String KEY = "stamp";

    public static StampStore getInstance() {
        return INSTANCE;
    }

    public void saveStamp(String stampBase64) {
        LocalStore.put(KEY, stampBase64);
    }

    /** The stamp saved, or null. */
    public String getStamp() {
        return LocalStore.getString(KEY);
    }
}
