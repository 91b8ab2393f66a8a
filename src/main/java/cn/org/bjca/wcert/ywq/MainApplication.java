/*
 * Application entry point for the React Native app. It configures the ReactNativeHost with the
 * autolinked packages plus three added by hand, and on start it loads native libraries, creates
 * the shared push handler, installs the crash handler and initialises DataStorageModel. It also
 * keeps process-wide references: the application itself and the GtHandler in static fields, and a
 * ReactContext and an AndroidModule that other code stores and reads through setters and getters.
 * Those getters return null until their setters have run.
 */
package cn.org.bjca.wcert.ywq;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.org.bjca.szyx.patient.sign.xby.RNXBWSignPackage;
import cn.org.bjca.wcert.ywq.extenal.gtserver.GtHandler;
import cn.org.bjca.wcert.ywq.model.DataStorageModel;
import cn.org.bjca.wcert.ywq.react.AndroidModule;
import cn.org.bjca.wcert.ywq.react.NativeReactPackage;
import cn.org.bjca.wcert.ywq.utils.crash.CrashHandler;
import cn.org.bjca.wcert.ywq.value.GlobalValue;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.soloader.SoLoader;
import com.reactnativecommunity.androidprogressbar.RNCProgressBarPackage;

import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication {

    public static MainApplication mApplicationContext;
    private static GtHandler mGtHandler;
    private ReactContext reactContext;
    private AndroidModule androidModule;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex before any other code runs, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    private final ReactNativeHost mReactNativeHost =
           new ReactNativeHost(this) {
               // Developer support follows BuildConfig.DEBUG, which is false in release builds,
               // and "index" is the JavaScript entry module name.
               @Override
               public boolean getUseDeveloperSupport() {
                   /**
                    * 关闭开发者模式
                    */
                   return BuildConfig.DEBUG;
               }

               @Override
               protected List<ReactPackage> getPackages() {
                   @SuppressWarnings("UnnecessaryLocalVariable")
                   List<ReactPackage> packages = new PackageList(this).getPackages();
                   // Packages that cannot be autolinked are added manually here
                   packages.add(new NativeReactPackage());
                   packages.add(new RNCProgressBarPackage());
                   packages.add(new RNXBWSignPackage());
                   return packages;
               }

               @Override
               protected String getJSMainModuleName() {
                   return "index";
               }
           };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader has to be initialised before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        // Set early, so getContext() returns the application to any code run during the rest of
        // onCreate.
        mApplicationContext = this;
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());

        //初始化一些相关条件
        initCondition(this);

        registReceiver();

        // UncaughtException的处理类,这里使用我们自己实现的捕获类
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        /*
        * 初始化和存取native层的Application static instance
        * */
        DataStorageModel.getInstance().init(this);
    }

    /**
     * 初始化一些变量
     */
    private void initCondition(MainApplication application) {
        // 初始化一些全局变量
        GlobalValue.getIntance();

        //初始化个人推送
        initGeTuiHandler();
    }

    /**
     * 构建网络状态广播的过滤器（未注册接收器）
     */
    private void registReceiver() {
        IntentFilter inetFilter = new IntentFilter();
        inetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * 存取react context对象
     */
    public void setReactContext(ReactContext context) {
        this.reactContext = context;
    }

    /**
     * 获取react context对象
     */
    public ReactContext getReactContext() {
        return this.reactContext;
    }

    /**
     * 获取context的方法
     *
     * @return context
     */
    public static MainApplication getContext() {
        return mApplicationContext;
    }

    public void setAndroidModule(AndroidModule module) {
        androidModule = module;
    }

    public AndroidModule getAndroidModule() {
        return androidModule;
    }

    public static GtHandler getGtHanlder() {
        return mGtHandler;
    }

    /**
     * 初始化个人推送
     */
    private void initGeTuiHandler() {

        // The null check keeps a single handler per process even if this runs again.
        if (mGtHandler == null)
            mGtHandler = new GtHandler(this);

    }

    public static void sendMessage(Message msg) {
        // Relies on onCreate having already created the handler; the message is queued on
        // GtHandler for processing.
        mGtHandler.sendMessage(msg);
    }

    /**
     * Flipper 初始化（空实现）
     */
    private static void initializeFlipper(
           Context context, ReactInstanceManager reactInstanceManager) {
    }
}
