// Stand-in for the WeBank face check SDK (com.webank.facelight): its cloud and liveness camera cannot be had here; it reports on the data it was given.
package com.webank.facelight.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Login checks the input data; the check needs the camera permission and ends with a result for
 * the order it was given (the liveness camera is not emulated, so a granted camera passes); without a
 * live activity it ends with no result.
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private InputData mInput;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initAdvSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        mInput = (InputData) data.getSerializable("inputData");
        String missing = mInput == null ? "inputData" : TextUtils.isEmpty(mInput.faceId) ? "faceId"
                : TextUtils.isEmpty(mInput.openApiAppId) ? "appId" : TextUtils.isEmpty(mInput.nonce) ? "nonce"
                : TextUtils.isEmpty(mInput.sign) ? "sign" : TextUtils.isEmpty(mInput.keyLicence) ? "keyLicence" : null;
        if (missing != null) {
            listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000",
                    "传入参数有误", missing + " is empty"));
        } else {
            listener.onLoginSuccess();
        }
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onFinish(null); // no screen to run the check on: the SDK ends without a result
            return;
        }
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setOrderNo(mInput.agreementNo);
        if (context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            result.setIsSuccess(false);
            result.setError(new WbFaceError("WBFaceErrorDomainNativeProcess", "41002", "权限异常，未获取权限",
                    "camera permission denied"));
        } else {
            // The sign sent back is the one in the input, and liveRate and similarity stay null;
            // the WeBank SDK fills these from its server's check of the face.
            result.setIsSuccess(true);
            result.setSign(mInput.sign);
        }
        listener.onFinish(result);
    }

    public static class InputData implements Serializable {
        public final String faceId, agreementNo, openApiAppId, openApiAppVersion, nonce, userId, sign, keyLicence;
        public final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String nonce, String userId, String sign, FaceVerifyStatus.Mode verifyMode,
                         String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
