// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/** Autolinked packages: this host links none. */
public class PackageList {
    public PackageList(ReactNativeHost host) {
    }

    public List<ReactPackage> getPackages() {
        // Always empty here, unlike React Native's generated PackageList, which always includes
        // MainReactPackage.
        return new ArrayList<>();
    }
}
