/*
 * Runs a cloud face verification through WbCloudFaceVerifySdk and hands the outcome to an
 * IVerifyListner. verify() packs the caller's identifiers and fixed display and capture options
 * into a Bundle and logs in with initAdvSdk. The face flow starts only after a successful login.
 * Both the finish path and the login-failure path wrap a WbFaceVerifyResult in a VerifyResultBean
 * before calling the listener, so failures reach the listener in the same shape as results.
 */
package cn.org.bjca.wcert.ywq.android.verifyuser;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

/**
 * @Description 人脸识别
 */
public class WbCloudFaceVerify {
    private static final String TAG = "WbCloudFaceVerify";
    public static final void verify(final Context context, String faceId, String order, String nonce,
                                    String sign, String userId, String appId,
                                    String keyLicence, int modeIndex, final IVerifyListner listener) {

        Bundle data = new Bundle();

        // The comparison mode is always GRADE and the version string is fixed; the caller's
        // arguments fill only the identity and signing fields.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                faceId,      // faceId
                order,// 订单号
                appId, // appId
                "1.0.0",// 版本号
                nonce,
                userId,// 用户id
                sign,
                FaceVerifyStatus.Mode.GRADE,// 对比模式: 活体版（GRADE）
                keyLicence);

        // The SDK reads its options from these Bundle keys; its built-in success and failure pages
        // are turned off.
        data.putSerializable("inputData", inputData);
        data.putBoolean("showSuccessPage", false);
        data.putBoolean("showFailPage", false);
        data.putString("colorMode", "black");//"black"/"white"
        data.putBoolean("videoUpload", true);//是否上传视频
        data.putBoolean("isDetectCloseEyes", true);//开闭眼
        data.putBoolean("playVoice", true);//开闭声音
        data.putString("compareType", "idCard");//比对的类型

        WbCloudFaceVerifySdk.getInstance().initAdvSdk(context, data, new WbCloudFaceVerifyLoginListener() {

            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                // The same context is reused to start the face flow once login succeeds.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, new WbCloudFaceVerifyResultListener() {

                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // A null result is reported as a failure.
                        if (result == null) {
                            Log.e(TAG, "sdk返回结果为空！");
                            result = new WbFaceVerifyResult();
                            result.setIsSuccess(false);
                            result.setError(new WbFaceError("WBFaceErrorDomainNativeProcess", "-1", "sdk返回结果为空！", ""));
                        }
                        VerifyResultBean resultBean = new VerifyResultBean(result);
                        listener.onFinish(resultBean);
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError err) {
                // A login failure is reported as an unsuccessful result that carries the SDK's
                // error, so the listener handles one callback shape for every outcome.
                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setError(err);
                VerifyResultBean resultBean = new VerifyResultBean(result);
                listener.onFinish(resultBean);
            }
        });
    }
}
