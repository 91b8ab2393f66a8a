// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

/** A JS-side module that native code calls through {@link ReactContext#getJSModule}. */
public interface JavaScriptModule {
}
