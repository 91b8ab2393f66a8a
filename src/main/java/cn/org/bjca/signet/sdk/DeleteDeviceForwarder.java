/*
 * Receives the device-deletion result from the signing component and maps its codes through the
 * SDK instance. It then hands only the status and message to a ResultCallBack as a ResultEntity,
 * with no catch-all error code applied.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.DeleteDeviceCallBack;

/**
 * 删除设备
 *
 */
class DeleteDeviceForwarder extends DeleteDeviceCallBack {

    private final SignetSDKInstance instance;
    private ResultCallBack callback;

    protected DeleteDeviceForwarder(SignetSDKInstance instance, Context ctx, String mspid
            , String deviceId, final ResultCallBack callback) {
        super(ctx, mspid, deviceId);
        this.instance = instance;
        this.callback = callback;
    }

    @Override
    public void onDeleteDevice(final SignetBaseResult result) {

        // revertResult runs first, so the status and message copied below are the mapped ones.
        SignetBaseResult tmpResult = instance.revertResult(result);
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(tmpResult.getErrCode());
        resultEntity.setMsg(tmpResult.getErrMsg());
        callback.onResult(resultEntity);


    }
}
