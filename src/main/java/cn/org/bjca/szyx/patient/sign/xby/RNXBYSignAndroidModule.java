/*
 * Exposes the signing component to JavaScript as a React Native native module. Each method
 * callable from JavaScript works on the current Activity. Synchronous tool calls resolve their
 * Promise before returning, while core functions started through SignetCoreApi.useCoreFunc resolve
 * it later from their callback. Every reply is a ReactBean serialized to a JSON string holding an
 * error code, a description and a backData payload, and no method here calls reject. sendEvent
 * pushes messages to JavaScript through the device event emitter.
 */
package cn.org.bjca.szyx.patient.sign.xby;

import android.app.Activity;
import android.content.Intent;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 签名 SDK 的 React Native 模块
 */
public class RNXBYSignAndroidModule extends ReactContextBaseJavaModule {

    // Module Name with the react naive
    private static final String XBY_SIGN_SDK_MODULE = "XBYSignSDKModule";
    /**
     * Kept so sendEvent can reach the JavaScript event emitter.
     */
    private ReactApplicationContext mReactContext;

    /**
     * Registered in the constructor. Its override passes the current Activity to the base handler
     * instead of the one it received, and does nothing else.
     */
    private final ActivityEventListener mActivityEventListener =
            new BaseActivityEventListener() {
                @Override
                public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(getCurrentActivity(), requestCode, resultCode, data);
                }
            };

    public RNXBYSignAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
        this.mReactContext = reactContext;
    }

    @ReactMethod
    public void setSignetAppId(String appID) {
        // The tool API stores the setting against the current Activity, and getCurrentActivity
        // returns null when no Activity is attached.
        SignetToolApi.setSignetAppId(getCurrentActivity(), appID);
    }

    @ReactMethod
    public void setSignetServiceUrl(String serviceUrl) {
        SignetToolApi.setSignetServiceUrl(getCurrentActivity(), serviceUrl);
    }

    /**
     * 用户注册
     *
     * @param appID
     * @param activeCode
     * @param promise
     */
    @ReactMethod
    public void userRegister(String appID, final String activeCode, final Promise promise) {
        // Registration runs asynchronously through useCoreFunc. The Promise resolves only when
        // onRegisterResult fires, and backData carries just the new msspID rather than the whole
        // result.
        SignetCoreApi.useCoreFunc(new RegisterCallBack(getCurrentActivity(), activeCode, RegisterType.COORDINATE) {
            @Override
            public void onRegisterResult(RegisterResult registerResult) {
                final ReactBean react = new ReactBean();
                react.setErrorCode(registerResult.getErrCode());
                react.setErrorDescript(registerResult.getErrMsg());
                react.setBackData(registerResult.getMsspID());
                promise.resolve(react.toJson());
            }
        });
    }

    /**
     * 获取本地证书
     *
     * @param msspID  用户标识
     * @param promise
     */
    @ReactMethod
    public void getUserRSASignCert(String appID, final String msspID, Promise promise) {
        // The lookup is synchronous, so the Promise resolves before this method returns. backData
        // is the whole GetCertResult, serialized field by field by Gson.
        GetCertResult resultCert = SignetToolApi.getUserCert(getCurrentActivity(), msspID, CertType.RSA_SIGN_CERT);
        ReactBean react = new ReactBean();
        react.setErrorCode(resultCert.getErrCode());
        react.setErrorDescript(resultCert.getErrMsg());
        react.setBackData(resultCert);
        promise.resolve(react.toJson());
    }


    /**
     * 检测用户密钥状态
     *
     * @param appID
     * @param msspID
     * @param promise
     */
    @ReactMethod
    public void detectionUserKeyState(String appID, final String msspID, Promise promise) {
        // The key-state check is asynchronous, and backData is the full UserStateResult.
        SignetCoreApi.useCoreFunc(new CheckStateCallBack(getCurrentActivity(), msspID) {
            @Override
            public void onCheckKeyStateResult(UserStateResult userStateResult) {
                final ReactBean react = new ReactBean();
                react.setErrorCode(userStateResult.getErrCode());
                react.setErrorDescript(userStateResult.getErrMsg());
                react.setBackData(userStateResult);
                promise.resolve(react.toJson());
            }
        });
    }

    /**
     * 清除用户的全部证书
     *
     * @param msspID
     * @param promise
     */
    @ReactMethod
    public void clearCert(String appID, final String msspID, Promise promise) {
        // Passes CertType.ALL_CERT, while getUserRSASignCert passes RSA_SIGN_CERT. The synchronous
        // result is returned whole as backData.
        SignetBaseResult resultCert = SignetToolApi.clearCert(getCurrentActivity(), msspID, CertType.ALL_CERT);
        ReactBean react = new ReactBean();
        react.setErrorCode(resultCert.getErrCode());
        react.setErrorDescript(resultCert.getErrMsg());
        react.setBackData(resultCert);
        promise.resolve(react.toJson());
    }

    /**
     * 让用户设置自己的手写签名图片
     *
     * @param appID
     * @param msspID 用户的唯一标识
     */
    @ReactMethod
    public void setUserHandWriting(String appID, final String msspID, Promise promise) {
        // The setters run in a different order than in the other methods, but Gson writes fields
        // in declaration order, so the JSON shape is the same.
        SignetCoreApi.useCoreFunc(new SetSignImageCallBack(getCurrentActivity(), msspID, SetSignImgType.SET_HANDWRITING) {
            @Override
            public void onSetSignImageResult(SignImageResult signImageResult) {
                final ReactBean react = new ReactBean();
                react.setErrorCode(signImageResult.getErrCode());
                react.setBackData(signImageResult);
                react.setErrorDescript(signImageResult.getErrMsg());
                promise.resolve(react.toJson());
            }
        });
    }


    /**
     * 签名函数
     *
     * @param appID
     * @param msspID
     * @param signJobID
     * @param promise
     */
    @ReactMethod
    public void signData(String appID, final String msspID, final String signJobID, Promise promise) {
        // Repackages the certificate, job id and raw SignDataInfos list into a SignCallBack, so
        // JavaScript sees the keys SignCert, SignJobID and SignDataArr inside backData.
        SignetCoreApi.useCoreFunc(new SignDataCallBack(getCurrentActivity(), msspID, signJobID) {
            @Override
            public void onSignDataResult(SignDataResult signDataResult) {
                final ReactBean react = new ReactBean();
                react.setErrorCode(signDataResult.getErrCode());
                react.setErrorDescript(signDataResult.getErrMsg());
                SignCallBack signCallBack = new SignCallBack(signDataResult.getCert()
                        , signDataResult.getSignDataJobId()
                        , signDataResult.getSignDataInfos());
                react.setBackData(signCallBack);
                promise.resolve(react.toJson());
            }
        });
    }


    /**
     * 发送事件
     *
     * @param eventName
     * @param jsonMessage
     */
    public void sendEvent(String eventName, String jsonMessage) {
        // Only Error is caught. An Exception from getJSModule or emit reaches the caller, while an
        // Error is printed and the event is dropped.
        try {
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, jsonMessage);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Uses the same emitter as the String overload, but sends a structured map and has no try
     * block around the call.
     */
    public void sendEvent(String eventName, WritableMap params) {
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }


    /**
     * Return the native Module's name
     */
    @Override
    public String getName() {
        // JavaScript finds the module by this name, so changing the constant breaks every
        // NativeModules reference to it.
        return XBY_SIGN_SDK_MODULE;
    }
}
