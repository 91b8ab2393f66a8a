// Stand-in for androidx (not served by the registries here): a small class over the platform API.
package androidx.multidex;

import android.content.Context;

/** A JVM loads every class from the class path: nothing to install. */
public class MultiDex {
    public static void install(Context context) {
    }
}
