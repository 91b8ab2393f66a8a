/*
 * Result whose device list is one string, kept exactly as set, plus the inherited error fields.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class BindDeviceListResult extends SignetBaseResult {

    private String deviceList;

    public String getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }
}
