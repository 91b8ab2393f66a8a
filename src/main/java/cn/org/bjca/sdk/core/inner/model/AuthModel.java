/*
 * Each public entry first resolves the local doctor through user(). When no certificate is held,
 * user() answers the listener itself and returns null, so the caller just returns. Requests carry
 * CertModel.params(user) plus their own fields and go through NetManage.post with
 * CertModel.Checked, whose ok() runs only on a passing reply. Signing follows one order: log the
 * engine in with a PIN, sign, call CAUtil logout, then post. Confirming an org's grant stores the
 * PIN and the authId in PinStore; signForSignAuto later reads them to sign with no window, and
 * stopSignAuto clears the grant.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;
import android.text.TextUtils;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cert.utils.WSecurityEngineManager;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.PinStore;
import cn.org.bjca.sdk.core.v3.widget.InputWindow;
import cn.org.bjca.sdk.core.values.ConstantValue.KeyParams;
import cn.org.bjca.wcert.ywq.R;

import com.google.gson.JsonArray;

import java.util.Map;

/**
 * 授权：QR codes of the server (a login or a sign job, signed as its sign jobs; a grant, confirmed with a signature over
 * the code), OAuth login, and the auto-sign grants of orgs, which sign with the PIN kept when the grant was confirmed.
 */
public class AuthModel {
    /**
     * These are request keys shared by several calls; SIGNED_DATA is the same key string that
     * SignModel and CertModel send their signatures under.
     */
    private static final String SIGNED_DATA = "signedData";
    private static final String ORG_ID = "orgId";
    private static final String AUTH_ID = "authId";

    /** The local doctor's user id (userId when given), or null after answering CERT_NOT_EXISTS_LOCAL. */
    private static String user(Activity activity, String userId, YWXListener listener) {
        // certUser checks that the engine still holds a certificate for the stored id, not just
        // that an id was stored.
        String local = CertModel.certUser(activity);
        if (local == null) {
            CertModel.answer(listener, ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS_LOCAL);
            return null;
        }
        // A null or empty userId falls back to the local id; a given id is used as it stands, even
        // when it differs from the local certificate's id.
        return TextUtils.isEmpty(userId) ? local : userId;
    }

    public static void qrDispose(final Activity activity, final String qrString, String userId, boolean isGrant,
                                 final YWXListener listener) {
        final String user = user(activity, userId, listener);
        if (user == null) {
            return;
        }
        // The map is shared with the grant callback, which adds signedData to it later, before
        // posting it to the confirm URL.
        final Map<String, Object> params = CertModel.params(user);
        params.put("qrString", qrString);
        if (isGrant) {
            // For a grant QR, any failing reply reaches the listener as QR_VERIFY_GRANT_ERROR with
            // the server's message, in place of the server's status.
            NetManage.post(ApiUrls.getInstance().getGrantInfoUrl(), params, new CertModel.Checked(listener, ErrorCode.QR_VERIFY_GRANT_ERROR) {
                @Override
                void ok(NetBean bean) {
                    String orgId = CertModel.string(bean, ORG_ID);
                    // The grant text shows the orgId and the reply's days value. The signed text
                    // is the QR string itself, and passing orgId makes the confirmation keep the
                    // PIN for that org.
                    consent(activity, InputWindow.text(activity, R.string.ywx_grant),
                            InputWindow.text(activity, R.string.ywx_grant_info, orgId, bean.getData().getAsJsonObject().get("days").getAsInt()),
                            params, qrString, ApiUrls.getInstance().getGrantSureUrl(), orgId, listener);
                }
            });
            // Without this return, a grant QR would also be posted as a login or sign QR.
            return;
        }
        NetManage.post(ApiUrls.getInstance().getQrCodeParamUrl(), params, new CertModel.Checked(listener, ErrorCode.QR_VERIFY_ERROR) {
            @Override
            void ok(NetBean bean) {
                JsonArray jobs = bean.getData().getAsJsonObject().getAsJsonArray("list");
                // Only type "login" shows the client id. Any other type, an empty one included,
                // shows the job count: a list of three jobs gives 3. Both paths go on to sign the
                // jobs.
                String message = "login".equals(CertModel.string(bean, KeyParams.type))
                        ? InputWindow.text(activity, R.string.ywx_qr_login, CertModel.string(bean, KeyParams.clientId))
                        : InputWindow.text(activity, R.string.ywx_sign_count, jobs.size());
                SignModel.signJobs(activity, user, message, jobs, listener);
            }
        });
    }

    /**
     * The consent window, then the PIN: params go to url with the signature over signedText. For an org's grant
     * (orgId), the PIN is kept for its signing.
     */
    private static void consent(final Activity activity, String title, String message, final Map<String, Object> params,
                                final String signedText, final String url, final String orgId, final YWXListener listener) {
        InputWindow.show(activity, title, message, InputWindow.INPUT_NONE, R.string.ywx_agree, new CertModel.Next(listener) {
            @Override
            public void onOk(String text) {
                // A null message makes the PIN window show its title alone.
                SignModel.askPin(activity, SignModel.pinTitle(activity), null, new SignModel.Signing() {
                    @Override
                    public void run(final String pin) {
                        // signature() relies on the login that askPin made before calling run();
                        // logout follows before the post, so the engine is closed whatever the
                        // reply.
                        params.put(SIGNED_DATA, SignModel.signature(signedText));
                        CAUtil.getInstance().logout();
                        NetManage.post(url, params, new CertModel.Checked(listener) {
                            @Override
                            void ok(NetBean bean) {
                                // Only org grants store anything; OAuth passes null, so its PIN is
                                // never kept. The authId comes from the confirm reply and is
                                // stored under orgId for signForSignAuto.
                                if (orgId != null) {
                                    PinStore.keep(pin);
                                    PinStore.setGrant(orgId, CertModel.string(bean, AUTH_ID));
                                }
                                CertModel.answer(listener, bean);
                            }
                        });
                    }
                }, listener);
            }
        });
    }

    /** The consent screen, then the PIN: the server gives a code for the signed request. */
    public static void startOauthLogin(Activity activity, String clientId, String redirectUri, String scope, String state,
                                       YWXListener listener) {
        String user = user(activity, null, listener);
        if (user == null) {
            return;
        }
        Map<String, Object> params = CertModel.params(user);
        params.put(KeyParams.clientId, clientId);
        params.put("redirectUri", redirectUri);
        params.put("scope", scope);
        params.put("state", state);
        // The signed text joins the four fields with & in this order. For example, clientId c,
        // redirectUri r, scope s and state t give c&r&s&t, and a null field appears as the text
        // null.
        consent(activity, InputWindow.text(activity, R.string.ywx_oauth), InputWindow.text(activity, R.string.ywx_oauth_info, clientId, scope),
                params, clientId + "&" + redirectUri + "&" + scope + "&" + state, ApiUrls.getInstance().getAuthenticationUrl(), null, listener);
    }

    /**
     * Hands back the server's info on orgId's auto-sign grant as the result data; nothing local is
     * read or changed.
     */
    public static void signAutoInfo(Activity activity, String orgId, final YWXListener listener) {
        String user = user(activity, null, listener);
        if (user != null) {
            Map<String, Object> params = CertModel.params(user);
            params.put(ORG_ID, orgId);
            NetManage.post(ApiUrls.getInstance().getSelfSignInfoUrl(), params, new CertModel.Checked(listener) {
                @Override
                void ok(NetBean bean) {
                    CertModel.answer(listener, bean);
                }
            });
        }
    }

    public static void stopSignAuto(Activity activity, String clientId, String authId, final YWXListener listener) {
        String user = user(activity, null, listener);
        if (user != null) {
            Map<String, Object> params = CertModel.params(user);
            params.put(KeyParams.clientId, clientId);
            params.put(AUTH_ID, authId);
            NetManage.post(ApiUrls.getInstance().getSelfSignQuitUrl(), params, new CertModel.Checked(listener) {
                @Override
                void ok(NetBean bean) {
                    // Clears the stored grant for the orgId named in the server's reply, not for
                    // one passed in; a reply without orgId gives "" from CertModel.string.
                    PinStore.setGrant(CertModel.string(bean, ORG_ID), null);
                    CertModel.answer(listener, bean);
                }
            });
        }
    }

    /** Signs hash without the PIN window under the org's grant confirmed on this phone. */
    public static void signForSignAuto(Activity activity, String hash, String orgId, final YWXListener listener) {
        String user = user(activity, null, listener);
        if (user == null) {
            return;
        }
        String authId = PinStore.grant(orgId);
        // Two things are needed: a stored authId for this org and a kept PIN that still logs in.
        // Either one missing gives PERMISSION_REFUSE. The || short-circuits, so the engine is not
        // touched when there is no grant.
        if (authId == null || CertModel.engine(activity).login(PinStore.pin()) != WSecurityEngineManager.SUCCESS) {
            CertModel.answer(listener, ErrorCode.PERMISSION_REFUSE, ErrorHint.SIGN_AUTO_NONE);
            return;
        }
        Map<String, Object> params = CertModel.params(user);
        params.put(ORG_ID, orgId);
        params.put(AUTH_ID, authId);
        params.put("hash", hash);
        // The hash is signed as its UTF-8 text and is sent alongside its signature.
        params.put(SIGNED_DATA, SignModel.signature(hash));
        // The engine is logged out before the post, as in every signing flow here.
        CAUtil.getInstance().logout();
        NetManage.post(ApiUrls.getInstance().getForwardAuthorizeSignUrl(), params, new CertModel.Checked(listener) {
            @Override
            void ok(NetBean bean) {
                CertModel.answer(listener, bean);
            }
        });
    }
}
