/*
 * Unlike the other answers it does not extend MsspResponseBase: success is an int status, and the
 * certificate string sits inside CertData, so data may be null.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class GetServiceCertResponse {

    private int status;
    private CertData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CertData getData() {
        return data;
    }

    public void setData(CertData data) {
        this.data = data;
    }

    /**
     * Static, so an instance needs no enclosing GetServiceCertResponse.
     */
    public static class CertData {

        private String cert;

        public String getCert() {
            return cert;
        }

        public void setCert(String cert) {
            this.cert = cert;
        }
    }
}
