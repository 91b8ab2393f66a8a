// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
