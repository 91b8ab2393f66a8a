/*
 * Copies a WbFaceVerifyResult into plain fields so that Gson can turn the face-verification
 * outcome into JSON for JS.
 */
package cn.org.bjca.wcert.ywq.android.verifyuser;

import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;

import java.io.Serializable;

/**
 * 人脸核身结果（供Gson输出给JS）
 */
public class VerifyResultBean implements Serializable {

    /**
     * Primitive field, so Gson always writes it, even on failure.
     */
    private boolean isSuccess;
    private String sign;
    private String liveRate;
    private String similarity;
    private String orderNo;
    private String errorDomain;
    private String errorCode;
    private String errorDesc;
    private String errorReason;

    public VerifyResultBean(WbFaceVerifyResult result) {
        isSuccess = result.isSuccess();
        sign = result.getSign();
        liveRate = result.getLiveRate();
        similarity = result.getSimilarity();
        orderNo = result.getOrderNo();
        WbFaceError error = result.getError();
        // With no error the four error fields stay null, and Gson's default settings then leave
        // them out of the JSON.
        if (error != null) {
            errorDomain = error.getDomain();
            errorCode = error.getCode();
            errorDesc = error.getDesc();
            errorReason = error.getReason();
        }
    }
}
