/*
 * Keeps the device list as a raw Gson JsonArray, so callers read each element's fields themselves
 * rather than through a typed bean.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class DeviceListResponse extends MsspResponseBase {

    private com.google.gson.JsonArray deviceList;

    public com.google.gson.JsonArray getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(com.google.gson.JsonArray deviceList) {
        this.deviceList = deviceList;
    }
}
