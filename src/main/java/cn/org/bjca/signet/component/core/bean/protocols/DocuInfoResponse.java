/*
 * Adds four document fields to the common errCode and errMsg answer. All are strings, docuStatus
 * included, so status checks compare text, and each stays null when the answer omits it, so
 * errCode is checked before they are read.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class DocuInfoResponse extends MsspResponseBase {

    private String docuStatus;
    private String docuURL;
    private String location;
    private String signImage;

    public String getDocuStatus() {
        return docuStatus;
    }

    public void setDocuStatus(String docuStatus) {
        this.docuStatus = docuStatus;
    }

    public String getDocuURL() {
        return docuURL;
    }

    public void setDocuURL(String docuURL) {
        this.docuURL = docuURL;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }
}
