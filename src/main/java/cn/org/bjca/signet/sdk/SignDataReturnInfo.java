/*
 * Serializable record of one signed item, built by SignDocuForwarder from each SignDataInfos entry
 * and collected into ResultEntity.signDatas.
 */
package cn.org.bjca.signet.sdk;

import java.io.Serializable;

/**
 * One signed item of a sign or login result: its business id, signature, sign job and the signing
 * certificate.
 */
public class SignDataReturnInfo implements Serializable {

    private String businessId;
    /**
     * Set from the result-level certificate rather than per item, so all entries of one result
     * carry the same value.
     */
    private String cert;
    private String signature;
    private String signDataJobID;

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }
}
