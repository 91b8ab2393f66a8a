// Stand-in for androidx (not served by the registries here): a small class over the platform API.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    /**
     * Unlike androidx, no POST_NOTIFICATIONS case below API 33.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
