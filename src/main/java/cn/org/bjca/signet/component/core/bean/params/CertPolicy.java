/*
 * A data holder for one certificate policy, whose values readers compare without regard to case.
 * certGenType "COORDINATION" marks a policy that gets a certificate at activation. usePINPolicy
 * "USE_PIN" requires the user PIN. algoPolicy and signType, upper-cased, form the stored column
 * names.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * 证书策略：生成方式、算法、用途、是否使用PIN
 */
public class CertPolicy {

    private String certGenType;
    private String algoPolicy;
    private String signType;
    private String usePINPolicy;

    public String getCertGenType() {
        return certGenType;
    }

    public void setCertGenType(String certGenType) {
        this.certGenType = certGenType;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getUsePINPolicy() {
        return usePINPolicy;
    }

    public void setUsePINPolicy(String usePINPolicy) {
        this.usePINPolicy = usePINPolicy;
    }
}
