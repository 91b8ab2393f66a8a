/*
 * Collects the values returned to JS and serializes them with Gson. Gson leaves out every field
 * that was never set, so each caller sends only what it filled.
 */
package cn.org.bjca.wcert.ywq.bean;

import android.app.Activity;

import cn.org.bjca.wcert.ywq.model.FingerprintModel;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 返回给JS的数据，Gson不输出未设置（null）的字段
 */
public class ReactBean implements Serializable {

    private String status;
    private String message;
    private String eventFingerprint;
    /**
     * Boxed types (Boolean and Integer) keep an unset value null, so it is left out of the JSON. A
     * primitive would always be written as false or 0.
     */
    private Boolean hardwareDetected;
    private Boolean hasEnrolledFingerprints;
    private String versionName;
    private Integer versionCode;
    private String deviceId;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEventFingerprint(String eventFingerprint) {
        this.eventFingerprint = eventFingerprint;
    }

    /**
     * Takes a primitive and autoboxes it, so once this setter is called the field can no longer be
     * null.
     */
    public void setHardwareDetected(boolean hardwareDetected) {
        this.hardwareDetected = hardwareDetected;
    }

    public void setHasEnrolledFingerprints(boolean hasEnrolledFingerprints) {
        this.hasEnrolledFingerprints = hasEnrolledFingerprints;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 填入指纹硬件与录入状态
     */
    public void checkFingerprint(Activity activity) {
        FingerprintModel model = new FingerprintModel(activity);
        hardwareDetected = model.isHardwareDetected();
        hasEnrolledFingerprints = model.hasEnrolledFingerprints();
    }

    /**
     * Creates a new Gson on each call. The output contains only non-null fields, for example
     * {"status":"0"} when only status was set.
     */
    public String toGson() {
        return new Gson().toJson(this);
    }
}
