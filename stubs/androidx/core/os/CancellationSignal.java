// Stand-in for androidx (not served by the registries here): a small class over the platform API.
package androidx.core.os;

public class CancellationSignal {
    private final android.os.CancellationSignal mSignal = new android.os.CancellationSignal();

    public boolean isCanceled() {
        return mSignal.isCanceled();
    }

    public void cancel() {
        mSignal.cancel();
    }

    /** The platform signal behind this one. */
    public Object getCancellationSignalObject() {
        return mSignal;
    }
}
