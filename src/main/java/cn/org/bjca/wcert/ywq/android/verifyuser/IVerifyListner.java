package cn.org.bjca.wcert.ywq.android.verifyuser;

public interface IVerifyListner{
    /**
     * Gets the result of WbCloudFaceVerify.verify; a null result from the SDK comes as a failure.
     */
    void onFinish(VerifyResultBean resultBean);
}
