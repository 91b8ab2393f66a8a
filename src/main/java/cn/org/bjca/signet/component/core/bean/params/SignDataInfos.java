/*
 * Carries one item to sign and, later, its outcome. The same type travels in the signDataInfos
 * lists of AddSignDataJobRequest, UserSignDocuInitResponse and both UserSignInitDataFinish
 * messages, so one object can hold data and signParame going out and signature and errCode coming
 * back. Each item keeps its own errCode, apart from the response-level errCode in
 * MsspResponseBase, so a batch answer can report items one by one.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.io.Serializable;

/**
 * 待签数据与签名结果
 */
public class SignDataInfos implements Serializable {

    private String signDataJobID;
    private String data;
    private String signParame;
    private String signature;
    private String errCode;
    private String businessId;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignParame() {
        return signParame;
    }

    public void setSignParame(String signParame) {
        this.signParame = signParame;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
