/*
 * Holds the application context and a base URL looked up from the environment type in GlobalValue.
 * initUrl fills the base URL at construction and can be called again to follow a changed
 * environment, while getXbyUrl reads the environment afresh on each call.
 */
package cn.org.bjca.sdk.core.values;

import android.content.Context;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.values.GlobalValue;

public class ComUrl {

    protected Context mContext;
    private String baseUrl;

    protected ComUrl(Context context) {
        mContext = context.getApplicationContext();
        initUrl();
    }

    private String setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getXbyUrl() {
        EnvType envType = GlobalValue.getInstance().getEnvType();
        Log.e("TAG", "get XbyUrl   baseUrl = " +getBaseUrl()+ "\nEnvType = "+envType);
        return EnvCheck.getXbyUrlByDevId(envType);
    }

    public void initUrl() {
        EnvType envType = GlobalValue.getInstance().getEnvType();
        setBaseUrl(EnvCheck.getUrlByEnvType(envType));
    }

}
