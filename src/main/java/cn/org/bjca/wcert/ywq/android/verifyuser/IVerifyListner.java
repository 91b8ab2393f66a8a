package cn.org.bjca.wcert.ywq.android.verifyuser;

public interface IVerifyListner{
    /**
     * Gets the result of WbCloudFaceVerify.verify. It is not called when the SDK returns a null
     * result.
     */
    void onFinish(VerifyResultBean resultBean);
}
