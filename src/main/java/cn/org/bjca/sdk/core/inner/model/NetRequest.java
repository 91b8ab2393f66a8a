/*
 * Forwards fetch calls unchanged to NetManage.get; the constructor only calls
 * getApplicationContext on the given Context and stores nothing.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;

public class NetRequest {

  public NetRequest(Context context) {
    context.getApplicationContext();
  }
  public final void fetch(final String url, final HashMap params, final INet callback) {
    NetManage.get(url, params, callback);
  }
}
