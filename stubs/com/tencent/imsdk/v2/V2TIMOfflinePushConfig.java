// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the IM cloud cannot be reached here; it keeps the state it is given.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {
    private final long mBusinessId;
    private final String mToken;

    public V2TIMOfflinePushConfig(long businessId, String token) {
        mBusinessId = businessId;
        mToken = token;
    }

    public long getBusinessId() {
        return mBusinessId;
    }

    public String getToken() {
        return mToken;
    }
}
