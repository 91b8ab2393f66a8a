/*
 * A serializable holder for the result of one signing: a stamp, a unique id and the signed data,
 * each read and written through plain accessors with no checks or conversion.
 */
package cn.org.bjca.wcert.ywq.extend.bean;

import java.io.Serializable;

public class SignBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = 5956994502403800818L;
    /**
     * 图片
     */
    private String signedStamp;
    private String uniqueId;
    private String signedData;

    public String getSignedStamp() {
        return signedStamp;
    }

    public void setSignedStamp(String signedStamp) {
        this.signedStamp = signedStamp;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }
}
