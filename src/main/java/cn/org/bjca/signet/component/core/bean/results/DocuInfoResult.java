/*
 * Result with four strings for a document (status, URL, location and a sign image) plus the
 * inherited error fields. DocuInfoResultHolder fills them from session result entries.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class DocuInfoResult extends SignetBaseResult {

    private String docuStatus;
    private String docuURL;
    private String location;
    /**
     * The spelling is kept as is, because DocuInfoResultHolder calls setPersionSingImage by this
     * exact name.
     */
    private String persionSingImage;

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

    public String getPersionSingImage() {
        return persionSingImage;
    }

    public void setPersionSingImage(String persionSingImage) {
        this.persionSingImage = persionSingImage;
    }
}
