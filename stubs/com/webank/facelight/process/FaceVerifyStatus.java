// Stand-in for the WeBank face check SDK (com.webank.facelight): its cloud and liveness camera cannot be had here; it reports on the data it was given.
package com.webank.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { REFLECTION, ACT, NUM, GRADE }
}
