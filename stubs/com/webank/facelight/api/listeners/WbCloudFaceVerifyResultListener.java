// Stand-in for the WeBank face check SDK (com.webank.facelight): its cloud and liveness camera cannot be had here; it reports on the data it was given.
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
