/*
 * Creates the app's native modules and also publishes the main module and the React context to
 * MainApplication, which uses them to emit push events to JS.
 */
package cn.org.bjca.wcert.ywq.react;

import cn.org.bjca.wcert.ywq.MainApplication;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zalrato.TimPushModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册 innerModule 与 TimPush，并把模块和 React context 交给 MainApplication（推送事件由此发出）
 */
public class NativeReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        AndroidModule androidModule = new AndroidModule(reactContext);
        // Stored before the list is returned, so MainApplication can emit events as soon as React
        // has the module. If React calls this method again, the new module and context replace the
        // old ones.
        MainApplication.getContext().setAndroidModule(androidModule);
        MainApplication.getContext().setReactContext(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(androidModule);
        // Only this registration is made here. The push module keeps its own reference to the
        // context.
        modules.add(new TimPushModule(reactContext));
        return modules;
    }
}
