/*
 * Connects a React Native module named "TimPush" to an offline push manager. JavaScript invokes
 * `call` with a method name and an options map. "init" copies the vendor push ids and keys into
 * static fields of PrivateConstants, sets the initialization flag, then registers push. "unInit"
 * clears the flag and unregisters, and "updateBadge" forwards a count. The constructor stores both
 * contexts in static fields, which `sendEvent` and `call` read, so a module instance must exist
 * before either is used.
 */
package com.zalrato;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@ReactModule(name = TimPushModule.NAME)
public class TimPushModule extends ReactContextBaseJavaModule {

  /**
   * JavaScript sees the module under this name, and both the annotation and getName use it.
   */
  public static final String NAME = "TimPush";
  public static final String TAG = "TimPushModule";
  /**
   * Static flag that other classes can read through getInitializeSuccess. It is true after "init"
   * and false after "unInit".
   */
  private static Boolean isInitializeSuccess = false;
  public static ReactApplicationContext reactContext;
  public static Context context;

  /**
   * Each new instance overwrites the static contexts, so the most recently constructed module's
   * context is the one used.
   */
  public TimPushModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.context = reactContext.getApplicationContext();
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Events are silently dropped while the React instance has no active Catalyst instance.
   */
  public static void sendEvent(String eventName, WritableMap params) {
    if (!reactContext.hasActiveCatalystInstance()) {
      return;
    }
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  public static Boolean getInitializeSuccess() {
    return isInitializeSuccess;
  }

  /**
   * Every key is read unconditionally, so the JavaScript options must include each one: ints for
   * the id keys and strings for the app id, key, secret and badge class name.
   */
  private void setAppInfo(ReadableMap options) {
    PrivateConstants.huaweiPushBussinessId = options.getInt("hw_buz_id");
    PrivateConstants.huaweiPushBussinessIdAbroad = options.getInt("hw_buz_id_abroad");
    PrivateConstants.huaweiBadgeClassName = options.getString("hw_badget_class_name");

    PrivateConstants.xiaomiPushBussinessId = options.getInt("mi_buz_id");
    PrivateConstants.xiaomiPushBussinessIdAbroad = options.getInt("mi_buz_id_abroad");
    PrivateConstants.xiaomiPushAppId = options.getString("mi_push_app_id");
    PrivateConstants.xiaomiPushAppKey = options.getString("mi_push_app_key");

    PrivateConstants.meizuPushBussinessId = options.getInt("mz_buz_id");
    PrivateConstants.meizuPushBussinessIdAbroad = options.getInt("mz_buz_id_abroad");
    PrivateConstants.meizuPushAppId = options.getString("mz_push_app_id");
    PrivateConstants.meizuPushAppKey = options.getString("mz_push_app_key");

    PrivateConstants.vivoPushBussinessId = options.getInt("vivo_buz_id");
    PrivateConstants.vivoPushBussinessIdAbroad = options.getInt("vivo_buz_id_abroad");

    PrivateConstants.fcmPushBussinessId = options.getInt("google_buz_id");
    PrivateConstants.fcmPushBussinessIdAbroad = options.getInt("google_buz_id_abroad");

    PrivateConstants.oppoPushBussinessId = options.getInt("oppo_buz_id");
    PrivateConstants.oppoPushBussinessIdAbroad = options.getInt("oppo_buz_id_abroad");
    PrivateConstants.oppoPushAppKey = options.getString("oppo_push_app_key");
    PrivateConstants.oppoPushAppSecret = options.getString("oppo_push_app_secret");

    PrivateConstants.honorPushBussinessId = options.getInt("honor_buz_id");
    PrivateConstants.honorPushBussinessIdAbroad = options.getInt("honor_buz_id_abroad");
  }

  // 接收 js 发送的调用
  @ReactMethod
  public void call(String methodName, ReadableMap options, Promise promise) {
    // Each handled method resolves the promise with null after its work completes.
    switch (methodName) {
      case "init":
        // The constants must be filled before registerPush runs, so that registration uses the
        // values from this call.
        setAppInfo(options);
        isInitializeSuccess = true;
        TUIOfflinePushManager.getInstance().registerPush(context);
        promise.resolve(null);
      break;
      case "unInit":
        isInitializeSuccess = false;
        TUIOfflinePushManager.getInstance().unRegisterPush();
        promise.resolve(null);
      break;
      case "updateBadge":
        // The badge number comes from the "num" key, read as an int.
        TUIOfflinePushManager.getInstance().updateBadge(context, options.getInt("num"));
        promise.resolve(null);
      break;
      default:
      break;
    }
  }
}
