// Stand-in for SoLoader, React Native's native library loader.
package com.facebook.soloader;

import android.content.Context;

/** No native libraries are loaded on a JVM. */
public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
