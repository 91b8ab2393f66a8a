// Stand-in for androidx (not served by the registries here): a small class over the platform API.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A plain Activity, without AppCompat features.
 */
public class AppCompatActivity extends Activity {
}
