// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mContext)) {
                mContext.registerNativeModule(module);
            }
        }
    }

    /**
     * This is never null here, while React Native returns null until its context has been created.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return mContext;
    }
}
