/*
 * Single-method contract taking a business code, a JSON payload and a callback name.
 */
package cn.org.bjca.signet.component.core.contract;

/**
 * 网页通过 window.signet.transmit 调用的接口
 */
public interface SignetCallback {

    void transmit(String bizCode, String jsonData, String jsCallBackName);
}
