/*
 * Holds the signing payload sent back to JavaScript: the certificate, the job serial number and
 * the per-item results. It is placed in ReactBean.backData and serialized with Gson, so its
 * capitalized field names, not the getter names, become the JSON keys.
 */
package cn.org.bjca.szyx.patient.sign.xby;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import java.util.List;

public class SignCallBack {
    private String SignCert;//签名证书
    private String SignJobID;//业务流水号
    /**
     * Stored as given, so the JSON carries the signing component's SignDataInfos objects field by
     * field, and a null list passes through unchanged.
     */
    private List<SignDataInfos> SignDataArr;//签名结果信息

    public SignCallBack(String signCert, String signJobID, List<SignDataInfos> signDataArr) {
        this.SignCert = signCert;
        this.SignJobID = signJobID;
        this.SignDataArr = signDataArr;
    }

    public String getSignCert() {
        return SignCert;
    }

    public void setSignCert(String signCert) {
        this.SignCert = signCert;
    }

    public String getSignJobID() {
        return SignJobID;
    }

    public void setSignJobID(String signJobID) {
        this.SignJobID = signJobID;
    }

    public List<SignDataInfos> getSignDataArr() {
        return SignDataArr;
    }

    public void setSignDataArr(List<SignDataInfos> signDataArr) {
        this.SignDataArr = signDataArr;
    }

    @Override
    public String toString() {
        // Here the list is labelled signDataArr in lower case, unlike its JSON key SignDataArr.
        return "SignCallBack{" +
                "SignCert='" + SignCert + '\'' +
                ", SignJobID='" + SignJobID + '\'' +
                ", signDataArr=" + SignDataArr +
                '}';
    }
}
