/*
 * Adds the OCR configuration to the common errCode and errMsg answer; ocrConfig stays null when
 * the answer carries none.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.OcrConfig;

public class AppConfigResponse extends MsspResponseBase {

    private OcrConfig ocrConfig;

    public OcrConfig getOcrConfig() {
        return ocrConfig;
    }

    public void setOcrConfig(OcrConfig ocrConfig) {
        this.ocrConfig = ocrConfig;
    }
}
