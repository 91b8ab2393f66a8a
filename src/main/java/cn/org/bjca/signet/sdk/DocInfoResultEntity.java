/*
 * Adds four string fields to ResultEntity, each set only through its setter and stored as given.
 */
package cn.org.bjca.signet.sdk;

/**
 * A document's state: status, URL, sign locations and the signer's seal image (a PNG data URI).
 */
public class DocInfoResultEntity extends ResultEntity {

    private String docuStatus;
    private String docuURL;
    private String location;
    private String persionSingImage;

    public void setDocuStatus(String docuStatus) {
        this.docuStatus = docuStatus;
    }

    public void setDocuURL(String docuURL) {
        this.docuURL = docuURL;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPersionSingImage(String persionSingImage) {
        this.persionSingImage = persionSingImage;
    }
}
