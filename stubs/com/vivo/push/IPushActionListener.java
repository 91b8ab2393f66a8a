// Stand-in for vivo Push (com.vivo.push): the push cloud cannot be reached here; the reg id follows from the app and the device.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 when the action succeeded. */
    void onStateChanged(int state);
}
