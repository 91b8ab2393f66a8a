package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;

/**
 * 找回用户
 *
 */
class FindBackUserForwarder extends FindBackUserCallBack {

    private Context callback;
    private final SignetSDKInstance instance;

    /**
     * callback is stored as a Context but cast to SignetCallBack on each result, so the object
     * passed must implement that interface.
     */
    protected FindBackUserForwarder(SignetSDKInstance instance, Context context, String name, String idCardNumber, String enterOrg, Context callback) {
        super(context, name, idCardNumber, enterOrg);
        this.instance = instance;
        this.callback = callback;

    }

    @Override
    public void onFindBackResult(FindBackUserResult result) {

        // Codes are mapped before the otherError check, so otherError and the copied status both
        // see the mapped code. Any other error is reported as E0004.
        FindBackUserResult tmpResult = instance.revertResult(result);
        if (instance.otherError(tmpResult))
            tmpResult.setErrCode("E0004");
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(tmpResult.getErrCode());
        resultEntity.setMsg(tmpResult.getErrMsg());
        resultEntity.setMsspID(tmpResult.getMsspID());
        ((SignetCallBack) callback).findBackUserCallBack(resultEntity);

    }
}
