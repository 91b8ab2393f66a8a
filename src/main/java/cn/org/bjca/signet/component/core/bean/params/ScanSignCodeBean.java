/*
 * Holds the three parts of a scanned code as opaque strings; nothing here parses or checks them,
 * so an empty or null value passes through unchanged, and version is compared as text, not as a
 * number. PrecheckRequest has operType and data fields of the same names.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * 二维码内容 {version, operType, data}
 */
public class ScanSignCodeBean {

    private String version;
    private String operType;
    private String data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
