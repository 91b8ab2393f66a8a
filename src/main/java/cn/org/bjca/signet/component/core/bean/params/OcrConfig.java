/*
 * Bundles the accepted card types with a retry count. Because ocrRetryTime is a primitive int, a
 * value missing from the source leaves it at 0, which is not the same as -1, so zero retries and
 * unlimited retries stay distinct.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.util.List;

/**
 * OCR配置（m2/getappconfig），ocrRetryTime 为 -1 表示不限次数
 */
public class OcrConfig {

    private List<IdCardTypeInfo> idcardType;
    private int ocrRetryTime;

    public List<IdCardTypeInfo> getIdcardType() {
        return idcardType;
    }

    public void setIdcardType(List<IdCardTypeInfo> idcardType) {
        this.idcardType = idcardType;
    }

    public int getOcrRetryTime() {
        return ocrRetryTime;
    }

    public void setOcrRetryTime(int ocrRetryTime) {
        this.ocrRetryTime = ocrRetryTime;
    }
}
