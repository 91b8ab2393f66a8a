/*
 * Killing the app's own process throws Killed, an Error, which ends the current work at that
 * point; killProcess with any other pid does nothing.
 */
package cn.org.bjca.wcert.ywq;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** Process.killProcess(myPid()) ends the app's work at that point, as a killed process would. */
@Implements(Process.class)
public class KilledProcess extends ShadowProcess {

    /** Thrown where the process dies; the runner stops the step there. */
    public static class Killed extends Error {
        Killed() {
            super("process killed");
        }
    }

    @Implementation
    protected static void killProcess(int pid) {
        if (pid == Process.myPid()) {
            // Killed is an Error, so handlers that catch only Exception let it pass through.
            throw new Killed();
        }
    }
}
