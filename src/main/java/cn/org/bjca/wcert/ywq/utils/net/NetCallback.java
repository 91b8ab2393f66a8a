/*
 * Interface with one method that receives a NetBean response.
 */
package cn.org.bjca.wcert.ywq.utils.net;

public interface NetCallback {
    void onResponse(NetBean response);
}
