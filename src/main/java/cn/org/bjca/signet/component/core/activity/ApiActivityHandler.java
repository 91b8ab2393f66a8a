/*
 * Dispatches the activity's workflow messages, with each msg.what code mapped to one step. Most
 * cases first dismiss the progress dialog, then load a page, open a dialog or check, or start a
 * background task on the static SignetCoreApiActivity.workThread. Each task gets activity.handler
 * so it can post its outcome back. Codes 2110 and 2111 report whatever ERR_CODE and ERR_MSG are in
 * SessionCache.resultMap through the static callBack, then finish the activity. Code 2112 makes
 * runRequest wait for the privacy dialog (2026) when needed, and that dialog's listeners decide
 * whether the request continues.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.task.AutoLoginTask;
import cn.org.bjca.signet.component.core.task.DataRequestTask;
import cn.org.bjca.signet.component.core.task.ActiveUserTask;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

class ApiActivityHandler extends Handler {

    final SignetCoreApiActivity activity;

    ApiActivityHandler(SignetCoreApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            // Both codes end the flow as a success through showError with the success code.
            case 2020:
            case 2022: {

                activity.showError("0x00000000", "成功");

                break;
            }
            case 2021: {

                DialogHelper.dismissProgress();

                activity.loadPolicyPage();

                break;
            }
            case 2023: {

                DialogHelper.dismissProgress();

                activity.startLiveCheck();

                break;
            }

            case 2024: {

                DialogHelper.dismissProgress();

                // Only request code 1012 goes to the camera check, which is given that same code;
                // every other code loads the find-back page.
                if (activity.reqCode == 1012) {

                    activity.checkCameraAndRun(1012);

                } else {

                    activity.loadFindBackPage();
                }

                break;
            }
            case 2025: {

                DialogHelper.dismissProgress();

                // The page load is posted to the WebView so that it runs on the UI thread's queue.
                activity.webView.post(new PhoneNumPageLoader(this));

                break;
            }
            case 2030: {

                DialogHelper.dismissProgress();

                activity.startCertDownload();

                break;
            }
            case 2026: {

                DialogHelper.dismissProgress();

                // Neither button continues on its own: the allow listener saves the status and
                // calls runRequest, and the deny listener ends with an error.
                DialogHelper.showAlert(
                        activity,
                        "政策与协议",
                        "感谢您使用云签名服务。以下政策将帮助您了解云签名收集、使用、保存、共享您的个人信息的情况，以及您所享有的相关权利。\n",
                        "",
                        "允许",
                        new PrivacyAcceptListener(this),
                        "不允许",
                        new PrivacyRejectListener(this));

                break;
            }
            case 2029: {

                DialogHelper.dismissProgress();

                // The error is stored before the callback so that onSignetResult reads it; this
                // case finishes directly instead of sending 2110.
                SessionCache.resultMap.put("ERR_CODE", "0x14200008");
                SessionCache.resultMap.put("ERR_MSG", "二维码格式不正确");

                if (SignetCoreApiActivity.callBack != null) {

                    SignetCoreApiActivity.callBack.onSignetResult();
                }

                activity.finish();

                break;
            }
            case 2031: {

                DialogHelper.dismissProgress();

                // Auto login starts only if a local cert exists for the mssp id from the extras;
                // otherwise the flow ends with 0x14300001.
                if (CoreDataManager.getInstance(activity).hasCert(activity.extras.getString("BUNDLE_KEY_MSSP_ID"))) {

                    // Reassigning the static workThread only replaces the reference; an earlier
                    // thread keeps running.
                    SignetCoreApiActivity.workThread = new Thread(new AutoLoginTask(activity, activity.handler));
                    SignetCoreApiActivity.workThread.start();

                } else {

                    activity.showError("0x14300001", "本地无证书");
                }

                break;
            }
            case 2032: {

                DialogHelper.dismissProgress();

                // If no register code is cached, String.valueOf yields the text null, and that
                // text is placed in the JSON below.
                String registerCode = String.valueOf(SessionCache.resultMap.get("QR_GENERAL_REGISTERCODE"));

                Bundle activeUserBundle = new Bundle();

                // For example, register code abc gives
                // {"version":"2.0","operType":"ActiveUser","data":"abc"}; the code is inserted
                // without escaping.
                activeUserBundle.putString("BUNDLE_KEY_ACTIVE_CODE", "{\"version\":\"2.0\",\"operType\":\"ActiveUser\",\"data\":\"" + registerCode + "\"}");

                SignetCoreApiActivity.workThread = new Thread(new ActiveUserTask(activity, activity.handler, activeUserBundle));
                SignetCoreApiActivity.workThread.start();

                break;
            }
            case 2033: {

                // The PIN arrives in msg.obj; a null obj becomes the text null.
                String pin = String.valueOf(msg.obj);

                SignetCoreApiActivity.workThread = new Thread(new DataRequestTask(activity, pin, activity.handler));
                SignetCoreApiActivity.workThread.start();

                break;
            }
            case 2116: {

                // Unlike 2031, this case has no local cert check and leaves the progress dialog as
                // it is.
                SignetCoreApiActivity.workThread = new Thread(new AutoLoginTask(activity, activity.handler));
                SignetCoreApiActivity.workThread.start();

                break;
            }
            case 2112: {

                // The mode is read under a key built per app, so for APP_ID x the key is
                // SHOW_PRIVACY_MODEx.
                String isPrivacyOpen = AppConfig.getString(activity, "SHOW_PRIVACY_MODE" + AppConfig.getString(activity, "APP_ID"));

                // In privacy mode "0" the policy dialog is shown unless it was already accepted
                if (isPrivacyOpen.equalsIgnoreCase("0")) {

                    String privacyReadStatus = null;

                    // Only session and reset request codes check the stored status; all other
                    // codes run at once even in mode "0".
                    if (SignetConfig.sessionCodes.contains(activity.reqCode) || SignetConfig.resetCodes.contains(activity.reqCode)) {

                        try {

                            privacyReadStatus = CoreDataManager.getInstance(activity).getValue(activity.msspId, "_PRIVACY_READ_STATUS");

                        } catch (SignetException e) {

                            // If the read fails, the exception is forwarded and privacyReadStatus
                            // stays null, so the dialog is still requested.
                            CertFileUtil.sendException(e, activity.handler);
                        }

                        // The literal is compared first so that a null status counts as not
                        // accepted.
                        if ("true".equalsIgnoreCase(privacyReadStatus)) {

                            activity.runRequest();

                        } else {

                            CertFileUtil.sendMessage(2026, null, activity.handler);
                        }

                    } else {

                        activity.runRequest();
                    }

                } else {

                    activity.runRequest();
                }

                break;
            }
            case 2114: {

                DialogHelper.dismissProgress();

                // Both 2114 and 2117 run the sign operation; only 2114 dismisses the progress
                // dialog first.
                activity.runSignOperation();

                break;
            }
            case 2119: {

                String pin = String.valueOf(msg.obj);

                activity.submitPin(pin);

                break;
            }
            case 2117: {

                activity.runSignOperation();

                break;
            }
            case 2118: {

                activity.handleSignPin();

                break;
            }
            case 2115: {

                // A cancel returns to the phone number page only during self registration while an
                // activation page is shown; otherwise the flag is reset and the cancel is reported
                // as 0x11000001.
                if ("1".equals(SessionCache.resultMap.get("USER_SELFREGISTER")) && (activity.webView.getUrl().equalsIgnoreCase("file:///android_asset/MsspClient/active_pin.html") || activity.webView.getUrl().equalsIgnoreCase("file:///android_asset/MsspClient/active_nopin.html"))) {

                    activity.webView.post(new SelfRegisterPhoneLoader(this));

                } else {

                    SessionCache.resultMap.put("USER_SELFREGISTER", "0");
                    SessionCache.resultMap.put("ERR_CODE", "0x11000001");
                    SessionCache.resultMap.put("ERR_MSG", "用户取消操作");

                    if (SignetCoreApiActivity.callBack != null) {

                        SignetCoreApiActivity.callBack.onSignetResult();
                    }

                    activity.finish();
                }

                break;
            }
            case 2110:
            case 2111: {

                // Whatever ERR_CODE and ERR_MSG were stored in SessionCache earlier are reported
                // before the activity closes; a later result of an operation already reported
                // (its session cleared) has no callback left.
                if (SignetCoreApiActivity.callBack != null) {
                    SignetCoreApiActivity.callBack.onSignetResult();
                }

                activity.finish();

                break;
            }
            default:
                break;
        }
    }
}
