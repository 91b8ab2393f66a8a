// Stand-in for androidx (not served by the registries here): a small class over the platform API.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    /**
     * Builds platform dialogs, unlike androidx's own Builder.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
