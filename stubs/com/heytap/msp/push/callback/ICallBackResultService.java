// Stand-in for OPPO Push (com.heytap.msp.push): the push cloud cannot be reached here; the register id follows from the app key and secret and the device.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /** code 0 with the register id, otherwise an error code. */
    void onRegister(int code, String registerId);

    void onUnRegister(int code);
}
