/*
 * Turns a signing result into a ResultEntity and delivers it through
 * SignetCallBack.signDocuCallBack. The SDK instance first maps the codes. One specific code, then
 * the instance's otherError check, is folded into E0003 or E0001. The caller's signId and msspId
 * are attached, and each returned signature becomes a SignDataReturnInfo carrying the result's
 * certificate.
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
class SignDataWithSignIdForwarder extends SignDataCallBack {

    /**
     * The cast to SignetCallBack happens only in onSignDataResult, so a Context of the wrong type
     * fails when the result arrives, not at construction.
     */
    private Context callback;
    private String signId;
    private final SignetSDKInstance instance;
    private String msspId;

    /**
     * mspID, signJobId and image go to the signing call. signId and msspId are only echoed back.
     * callback must implement SignetCallBack.
     */
    protected SignDataWithSignIdForwarder(SignetSDKInstance instance, Context context, String mspID, String signJobId, String image, String signId, String msspId, Context callback) {
        super(context, mspID, signJobId, image);
        this.instance = instance;
        this.signId = signId;
        this.msspId = msspId;
        this.callback = callback;

    }


    @Override
    public void onSignDataResult(SignDataResult result) {

        SignDataResult tmpResult = instance.revertResult(result);
        // This code is tested before the otherError check. When it matches, the status is E0003 and
        // otherError is not consulted. Otherwise any other error becomes E0001.
        if (tmpResult.getErrCode().equalsIgnoreCase("0x14300001"))
        {
            tmpResult.setErrCode("E0003");
        } else if (instance.otherError(tmpResult)) {
            tmpResult.setErrCode("E0001");
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setStatus(tmpResult.getErrCode());
        resultEntity.setMsg(tmpResult.getErrMsg());
        resultEntity.setSignId(signId);
        resultEntity.setMsspID(msspId);
        resultEntity.setCert(tmpResult.getCert());
        // signDatas stays null, not an empty list, both when the result has no sign data infos and
        // when the list is empty.
        List<SignDataReturnInfo> signDatas = null;
        if (tmpResult.getSignDataInfos() != null && tmpResult.getSignDataInfos().size() > 0) {
            signDatas = new ArrayList<>();
            for (int i = 0; i < tmpResult.getSignDataInfos().size(); i++) {
                SignDataInfos sign = tmpResult.getSignDataInfos().get(i);
                SignDataReturnInfo n = new SignDataReturnInfo();
                n.setBusinessId(sign.getBusinessId());
                // Every entry gets the same certificate, taken from the result rather than from
                // the per-item infos.
                n.setCert(tmpResult.getCert());
                n.setSignature(sign.getSignature());
                n.setSignDataJobID(sign.getSignDataJobID());
                signDatas.add(n);
            }

        }
        resultEntity.setSignDatas(signDatas);
        // The single-signature shortcut is set only when there is exactly one entry. With two
        // entries, for example, signData stays unset and callers must read signDatas.
        if (tmpResult.getSignDataInfos() != null && tmpResult.getSignDataInfos().size() == 1) {
            resultEntity.setSignData(tmpResult.getSignDataInfos().get(0).getSignature());
        }




        ((SignetCallBack) callback).signDocuCallBack(resultEntity);
    }
}
