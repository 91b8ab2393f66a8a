/*
 * Serializable holder for a temporary order id and its signed results, signedData and signP1Data.
 * The one-argument constructor sets only uniqueId, so both signed fields stay null until their
 * setters are called.
 */
package cn.org.bjca.wcert.ywq.bean;

import java.io.Serializable;

/**
 *
 * 自定义实体，实现序列化接口
 */
public class SignBean implements Serializable {

    private String uniqueId;//临时订单号

    private String signedData;

    private String signP1Data;

    public SignBean(){}

    public SignBean(String uniqueId) {
        this.uniqueId = uniqueId;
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

    public String getSignP1Data() {
        return signP1Data;
    }

    public void setSignP1Data(String signP1Data) {
        this.signP1Data = signP1Data;
    }
}
