/*
 * Carries the reply for one native call: an error code, an error description and an arbitrary
 * backData payload. toJson serializes the whole object with Gson, which turns field names into the
 * JSON keys JavaScript reads. toString is a separate readable form and is not JSON.
 */
package cn.org.bjca.szyx.patient.sign.xby;

import com.google.gson.Gson;

import java.io.Serializable;

public class ReactBean implements Serializable {

    /**
     * These field names are the JSON keys, so renaming one changes what JavaScript receives.
     */
    private String errorCode;
    private String errorDescript;
    private Object backData;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescript() {
        return errorDescript;
    }

    public void setErrorDescript(String errorDescript) {
        this.errorDescript = errorDescript;
    }


    public Object getBackData() {
        return backData;
    }

    public void setBackData(Object backData) {
        this.backData = backData;
    }

    /**
     * A new Gson is built on each call with default settings, so null fields are left out, and a
     * missing description produces no errorDescript key.
     */
    public final String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "{" +
                "errorCode='" + errorCode + '\'' +
                ", errorDescript='" + errorDescript + '\'' +
                ", backData=" + backData +
                '}';
    }
}
