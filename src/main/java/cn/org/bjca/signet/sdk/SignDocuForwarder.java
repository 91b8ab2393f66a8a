/*
 * Receives the SDK's sign-data result and maps its error code to the caller-facing codes. It then
 * builds a ResultEntity that holds the echoed ids, the certificate and the signed items, and
 * passes it to the caller's signDocuCallBack. Error normalization uses the shared
 * SignetSDKInstance, first revertResult and then otherError. The order matters because the special
 * code is tested only after revertResult has run.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名
 *
 */
class SignDocuForwarder extends SignDataCallBack {

    private String signId;
    private Context callback;
    private final SignetSDKInstance instance;
    private String msspId;

    /**
     * mspID and signJobId go to the signing call. signId and msspId are only echoed back in the
     * result. callback must implement SignetCallBack.
     */
    protected SignDocuForwarder(SignetSDKInstance instance, Context context, String mspID, String signJobId, String signId, String msspId, Context callback) {
        super(context, mspID, signJobId);
        this.instance = instance;
        this.signId = signId;
        this.msspId = msspId;
        this.callback = callback;
    }


    @Override
    public void onSignDataResult(SignDataResult result) {

        // revertResult must leave a non-null error code, because equalsIgnoreCase is called on it
        // directly below. A null code throws NullPointerException before any callback is made.
        SignDataResult tmpResult = instance.revertResult(result);
        // This code is tested before the otherError check. When it matches, the status is E0003 and
        // otherError is not consulted. Otherwise any other error becomes E0001.
        if (tmpResult.getErrCode().equalsIgnoreCase("0x14300001"))
        {
            tmpResult.setErrCode("E0003");
        } else if (instance.otherError(tmpResult)) {
            tmpResult.setErrCode("E0001");
        }
        // Status and message are read after the mapping above, so the caller sees E0003 or E0001
        // rather than the raw SDK code.
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(tmpResult.getErrCode());
        resultEntity.setMsg(tmpResult.getErrMsg());
        resultEntity.setSignId(signId);
        resultEntity.setMsspID(msspId);
        resultEntity.setCert(tmpResult.getCert());
        // Stays null when the result has no entry list or an empty one. Each entry carries the
        // result-level certificate.
        List<SignDataReturnInfo> signDatas = null;
        if (tmpResult.getSignDataInfos() != null && tmpResult.getSignDataInfos().size() > 0) {
            signDatas = new ArrayList<>();
            // Entries are copied in the SDK's order. With three infos, signDatas holds three
            // entries whose indexes match 0, 1 and 2 of the source list.
            for (int i = 0; i < tmpResult.getSignDataInfos().size(); i++) {
                SignDataInfos sign = tmpResult.getSignDataInfos().get(i);
                SignDataReturnInfo n = new SignDataReturnInfo();
                n.setBusinessId(sign.getBusinessId());
                n.setCert(tmpResult.getCert());
                n.setSignature(sign.getSignature());
                n.setSignDataJobID(sign.getSignDataJobID());
                signDatas.add(n);
            }

        }
        resultEntity.setSignDatas(signDatas);
        // signData is set only for exactly one entry. With two or more entries, callers must read
        // signDatas.
        if (tmpResult.getSignDataInfos() != null && tmpResult.getSignDataInfos().size() == 1) {
            resultEntity.setSignData(tmpResult.getSignDataInfos().get(0).getSignature());
        }


        ((SignetCallBack) callback).signDocuCallBack(resultEntity);

    }
}
