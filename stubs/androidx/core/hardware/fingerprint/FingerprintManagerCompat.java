// Stand-in for androidx (not served by the registries here): a small class over the platform API.
package androidx.core.hardware.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;

import androidx.core.os.CancellationSignal;

@SuppressWarnings("deprecation")
public class FingerprintManagerCompat {
    private final Context mContext;

    private FingerprintManagerCompat(Context context) {
        mContext = context;
    }

    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat(context);
    }

    private FingerprintManager manager() {
        return mContext.getSystemService(FingerprintManager.class);
    }

    public boolean isHardwareDetected() {
        FingerprintManager fp = manager();
        return fp != null && fp.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager fp = manager();
        return fp != null && fp.hasEnrolledFingerprints();
    }

    public void authenticate(Object crypto, int flags, CancellationSignal cancel,
                             final AuthenticationCallback callback, Handler handler) {
        FingerprintManager fp = manager();
        if (fp == null) {
            return;
        }
        // The crypto argument is ignored and null goes to the platform, unlike androidx, which
        // hands the wrapped crypto object on to the platform authenticate call.
        fp.authenticate(null, cancel == null ? null
                        : (android.os.CancellationSignal) cancel.getCancellationSignalObject(), flags,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        callback.onAuthenticationError(errMsgId, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // The result is always empty in this stub, whereas androidx's
                        // AuthenticationResult carries the crypto object back through
                        // getCryptoObject.
                        callback.onAuthenticationSucceeded(new AuthenticationResult());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                }, handler);
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
