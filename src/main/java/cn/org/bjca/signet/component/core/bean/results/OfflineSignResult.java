/*
 * Pair of strings: a signature and its signing certificate. Unlike the other results it does not
 * extend SignetBaseResult, so it carries no error code or message of its own.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.io.Serializable;

/**
 * 离线签名结果
 */
public class OfflineSignResult implements Serializable {

    private String signatrue;
    private String signCert;

    public String getSignatrue() {
        return signatrue;
    }

    public void setSignatrue(String signatrue) {
        this.signatrue = signatrue;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }
}
