/*
 * Result holding one sign image string, read by SignImageCache from the session entry
 * USER_SIGN_IMAGE.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class SignImageResult extends SignetBaseResult {

    private String signImageSrc;

    public String getSignImageSrc() {
        return signImageSrc;
    }

    public void setSignImageSrc(String signImageSrc) {
        this.signImageSrc = signImageSrc;
    }
}
