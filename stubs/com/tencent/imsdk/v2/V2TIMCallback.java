// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the IM cloud cannot be reached here; it keeps the state it is given.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
