package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.callback.GetDeviceListCallBack;

/**
 * 获取设备列表
 *
 */
class GetDeviceListForwarder extends GetDeviceListCallBack {

    private ResultCallBack callback;
    private final SignetSDKInstance instance;

    protected GetDeviceListForwarder(SignetSDKInstance instance, Context ctx
            , String msspID, final ResultCallBack callback) {
        super(ctx, msspID);
        this.instance = instance;
        this.callback = callback;
    }

    @Override
    public void onGetDeviceList(final BindDeviceListResult result) {

        BindDeviceListResult tmpResult = instance.revertResult(result);

        // Unlike the other forwarders, the mapped result goes to the callback as is. There is no
        // ResultEntity wrapper and no code mapping.
        callback.onResult(tmpResult);


    }
}
