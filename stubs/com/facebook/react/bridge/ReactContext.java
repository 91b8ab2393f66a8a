// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** Whoever plays the JS side: receives every call that native code makes on a JS module. */
    public interface JSCallHandler {
        void onJSCall(String module, String method, Object[] args);
    }

    /**
     * This is a list, so a listener added twice gets each result twice; React Native keeps these
     * listeners in a set.
     */
    private final CopyOnWriteArrayList<ActivityEventListener> mActivityEventListeners =
            new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private volatile Activity mCurrentActivity;
    private volatile JSCallHandler mJSCallHandler;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onActivityDestroyed(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public boolean hasActiveCatalystInstance() {
        // Always true here; React Native answers whether its catalyst instance exists and has not
        // been destroyed.
        return true;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void setJSCallHandler(JSCallHandler handler) {
        mJSCallHandler = handler;
    }

    /** A proxy of the JS module; without JS attached the calls are dropped, as before JS loads. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        Object proxy = Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (p, method, args) -> {
                    JSCallHandler handler = mJSCallHandler;
                    if (handler != null) {
                        handler.onJSCall(moduleInterface.getSimpleName(), method.getName(), args);
                    }
                    return null;
                });
        return moduleInterface.cast(proxy);
    }

    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }
}
