/*
 * Holds a network state and a connection type and turns them into JSON with Gson. Gson skips the
 * transient constants, so the JSON has only netState and connectType, and it leaves out null
 * fields.
 */
package cn.org.bjca.wcert.ywq.bean;

import com.google.gson.Gson;

public class NetStateBean {
    private String netState;
    private String connectType;
    public final transient String NET_ONLINE = "online";
    public final transient String NET_OFFLINE = "offline";
    public final transient String WIFI = "wifi";
    public final transient String MOBILE = "mobile";

    public String getNetState() {
        return netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String toGson(){
        return new Gson().toJson(this);
    }

}
