// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Only the emitter interface exists here; in React Native this class is itself a native module.
 */
public class DeviceEventManagerModule {
    /** JS module that delivers events to listeners in JS. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
