/*
 * Reports whether the device can use fingerprints, through a FingerprintManagerCompat bound to the
 * application context. hasEnrolledFingerprints first requires detected hardware, so it returns
 * false on devices without a sensor instead of asking about enrollment. Both checks return false
 * when no manager was obtained.
 */
package cn.org.bjca.wcert.ywq.model;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintModel {

    private Context mContext;
    private FingerprintManagerCompat mFingerprintManager;

    public FingerprintModel(Context context) {
        mContext = context.getApplicationContext();
        mFingerprintManager = FingerprintManagerCompat.from(mContext);
    }

    public boolean isHardwareDetected() {
        return mFingerprintManager == null ? false
                : mFingerprintManager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return mFingerprintManager == null ? false : isHardwareDetected() ? mFingerprintManager
                .hasEnrolledFingerprints() : false;
    }
}
