/*
 * React Native package that registers a single native module, RNXBYSignAndroidModule, built on the
 * application context React passes in. Each call to createNativeModules creates a new module
 * instance.
 */
package cn.org.bjca.szyx.patient.sign.xby;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * XBYSignSDKModule 的注册包。
 */
public class RNXBWSignPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // This is the only module the package exposes, so JS can reach no other native API through
        // it.
        modules.add(new RNXBYSignAndroidModule(reactContext));
        return modules;
    }
}
