/*
 * Bridges the React Native JavaScript side to Android features: device and version info, push
 * registration, fingerprint checks, runtime permissions, QR code decoding from pictures, signature
 * images, shared preferences and face verification. Calls that finish later keep their Promise in
 * mPromiseList under a string key ("fingerprintAuth", "photos" or a channel id for sendPromise),
 * or in a dedicated field for permissions; the callback that finishes the flow looks the promise
 * up, resolves it and removes it. Picking a QR picture runs in order: getQrCodeFromPhotos opens
 * the picker with code 3001, onActivityResult sends that to selectImageBack, which opens the
 * CropImage cropper, and the crop result goes through selectImageCropForQrBack to a QrCodeTask
 * holding the stored promise. Most methods use getCurrentActivity() and expect one to be present;
 * several cast it to MainActivity or ReactActivity. Failures are mostly reported by resolving with
 * a status or message rather than rejecting.
 */
package cn.org.bjca.wcert.ywq.react;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.org.bjca.qrcode.sdk.QRUtils;
import cn.org.bjca.wcert.ywq.MainActivity;
import cn.org.bjca.wcert.ywq.TestQrActivity;
import cn.org.bjca.wcert.ywq.android.FingerprintDialog;
import cn.org.bjca.wcert.ywq.android.verifyuser.IVerifyListner;
import cn.org.bjca.wcert.ywq.android.verifyuser.VerifyResultBean;
import cn.org.bjca.wcert.ywq.android.verifyuser.WbCloudFaceVerify;
import cn.org.bjca.wcert.ywq.bean.ReactBean;
import cn.org.bjca.wcert.ywq.extenal.gtserver.GtMessageService;
import cn.org.bjca.wcert.ywq.extenal.gtserver.GtPushService;
import cn.org.bjca.wcert.ywq.listener.FingerprintCallback;
import cn.org.bjca.wcert.ywq.model.FingerprintModel;
import cn.org.bjca.wcert.ywq.model.LogModel;
import cn.org.bjca.wcert.ywq.upgrade.UpgradeManger;
import cn.org.bjca.wcert.ywq.utils.BitmapUtil;
import cn.org.bjca.wcert.ywq.utils.CommUtils;
import cn.org.bjca.wcert.ywq.utils.DeviceUtil;
import cn.org.bjca.wcert.ywq.utils.HandSignUtil;
import cn.org.bjca.wcert.ywq.utils.qrcode.QrCodeTask;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AndroidModule extends ReactContextBaseJavaModule {

    private static final String INNER_MODULE = "innerModule";

    /**
     * Promises waiting for a later result, keyed by flow name or channel id; a new call with the
     * same key replaces the older entry.
     */
    private HashMap<String, Promise> mPromiseList = new HashMap<String, Promise>();

    private ReactApplicationContext mAppContext;

    private String phoneNumber;

    /**
     * Receives every activity result delivered to this React context and dispatches on the request
     * code; codes not listed are ignored.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onActivityResult(Activity activity, int requestCode,
                                     int resultCode, final Intent intent) {
            super.onActivityResult(getCurrentActivity(), requestCode, resultCode, intent);
            switch (requestCode) {


                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE://图片裁剪
                    selectImageCropForQrBack(intent, resultCode);
                    break;
                // 3001 is the request code that getQrCodeFromPhotos passes to
                // startActivityForResult.
                case 3001: //选择图片
                    selectImageBack(intent, resultCode);
                    break;
            }
        }
    };

    public AndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered at construction so results of the picker and cropper started from the current
        // activity reach this module.
        reactContext.addActivityEventListener(mActivityEventListener);
        this.mAppContext = reactContext;
    }

    @ReactMethod
    public void restartApplication() {
        Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
        // The relaunch is issued before the process is killed, so the system starts MainActivity
        // again in a new process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @ReactMethod
    public void openSetting() {
        // Opens the system screen for battery optimization exemptions.
        Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        getCurrentActivity().startActivity(intent);
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        // Exposed to JavaScript as a constant of the module, so the event name can be read from
        // it.
        Map<String, Object> map = new HashMap<>();
        map.put("pushEvent", "pushEvent");
        return map;
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        String deviceId = DeviceUtil.getDeviceId(mAppContext);
        if (promise != null) {
            promise.resolve(deviceId);
        }
    }

    @ReactMethod
    public void initGetui() {
        if (getCurrentActivity().getApplicationContext() != null) {
            // initialize sets up the push service class and registerPushIntentService sets the
            // service for incoming messages; resetGetui repeats only the first step.
            PushManager.getInstance().initialize(getCurrentActivity().getApplicationContext(), GtPushService.class);
            PushManager.getInstance().registerPushIntentService(getCurrentActivity().getApplicationContext(), GtMessageService.class);
        }
    }

    @ReactMethod
    public void resetGetui() {
        if (getCurrentActivity().getApplicationContext() != null) {
            PushManager.getInstance().initialize(getCurrentActivity().getApplicationContext(), GtPushService.class);
        }
    }

    @ReactMethod
    public void getPushId(Promise promise) {
        Activity activity = getCurrentActivity();
        // getChannelId resolves the same client id but asks with the application context instead
        // of the activity.
        promise.resolve(PushManager.getInstance().getClientid(activity));
    }

    @ReactMethod
    public void getSystemType(Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        // The fixed "system" value "0" is what JavaScript receives from this platform.
        writableMap.putString("system", "0");
        if (promise != null) {
            promise.resolve(writableMap);
        }
    }

    @ReactMethod
    public void getChannelId(Promise promise) {
        promise.resolve(PushManager.getInstance().getClientid(mAppContext));
    }

    @ReactMethod
    public void startNativePage(String page, final String title) {
        Activity activity = getCurrentActivity();
        final Class<?> pageClass;
        try {
            // The page name is appended to the app package name, so page "ui.AboutActivity" loads
            // "<package>.ui.AboutActivity"; an unknown class is only logged.
            pageClass = Class.forName(activity.getPackageName() + "." + page);
        } catch (ClassNotFoundException e) {
            Log.e("startNativePage", "no page " + page);
            return;
        }
        // The page shows the title once it is created.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                // isInstance also matches subclasses; other activities created in the meantime are
                // skipped and the callback stays registered until a match appears.
                if (pageClass.isInstance(a)) {
                    a.setTitle(title);
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // Started after the lifecycle callback is registered, so the callback is in place when the
        // new activity is created.
        activity.startActivity(new Intent(activity, pageClass));

    }

    @ReactMethod
    public void startQrDecodeAndroidDemo() {

        Activity curActivity = getCurrentActivity();
        Intent intent = new Intent(curActivity, TestQrActivity.class);
        curActivity.startActivity(intent);
    }

    @ReactMethod
    public void checkSupportFingerprint(Promise promise) {
        Activity curActivity = getCurrentActivity();
        boolean isHardwareDetected = new FingerprintModel(curActivity).isHardwareDetected();
        ReactBean reactBean = new ReactBean();
        // Status "0" means the query ran; the capability itself travels in the hardwareDetected
        // flag of the JSON string.
        reactBean.setStatus("0");
        reactBean.setHardwareDetected(isHardwareDetected);
        if (promise != null) {
            promise.resolve(reactBean.toGson());
        }
    }

    @ReactMethod
    public void hasEnrolledFingerprints(Promise promise) {
        Activity curActivity = getCurrentActivity();
        boolean hasEnrolledFingerprints = new FingerprintModel(curActivity).hasEnrolledFingerprints();

        ReactBean reactBean = new ReactBean();
        reactBean.setStatus("0");
        reactBean.setHasEnrolledFingerprints(hasEnrolledFingerprints);
        if (promise != null) {
            promise.resolve(reactBean.toGson());
        }
    }


    @ReactMethod
    public void authFingerprint(final Promise promise) {
        Activity curActivity = getCurrentActivity();
        FingerprintModel fingerprintModel = new FingerprintModel(curActivity);

        boolean isHardwareDetected = fingerprintModel.isHardwareDetected();
        boolean hasEnrolledFingerprints = fingerprintModel.hasEnrolledFingerprints();
        // Missing hardware or no enrolled fingerprint resolves at once with status "-1" and event
        // "failure", without showing the dialog.
        if (!isHardwareDetected || !hasEnrolledFingerprints) { //不支持指纹处理
            ReactBean reactBean = new ReactBean();
            reactBean.setStatus(String.valueOf(-1));
            reactBean.setMessage("当前不支持指纹识别");
            reactBean.setEventFingerprint("failure");

            if (promise != null) {
                promise.resolve(reactBean.toGson());
            }
        } else {
            //保存promise
            mPromiseList.put("fingerprintAuth", promise);
            // Each callback reads the promise from the map instead of the captured parameter and
            // removes it after resolving, so only the first callback to fire reaches JavaScript
            // and a later authFingerprint call that replaced the entry receives the result.
            FingerprintCallback fingerprintCallback = new FingerprintCallback() {
                @Override
                public void success() {
                    ReactBean reactBean = new ReactBean();
                    reactBean.setStatus("0");
                    reactBean.setMessage("指纹验证成功");
                    reactBean.setEventFingerprint("success");

                    Promise promise = mPromiseList.get("fingerprintAuth");
                    if (promise != null) {
                        promise.resolve(reactBean.toGson());
                        mPromiseList.remove("fingerprintAuth");
                    }
                }

                @Override
                public void cancel() {

                    ReactBean reactBean = new ReactBean();
                    // Cancel and signByPin set only the event field, so JavaScript tells the
                    // outcome apart by eventFingerprint.
                    reactBean.setEventFingerprint("cancel");

                    Promise promise = mPromiseList.get("fingerprintAuth");
                    if (promise != null) {
                        promise.resolve(reactBean.toGson());
                        mPromiseList.remove("fingerprintAuth");
                    }
                }

                @Override
                public void signByPin() {
                    ReactBean reactBean = new ReactBean();
                    reactBean.setEventFingerprint("signByPin");
                    Promise promise = mPromiseList.get("fingerprintAuth");
                    if (promise != null) {
                        promise.resolve(reactBean.toGson());
                        mPromiseList.remove("fingerprintAuth");
                    }
                }

                @Override
                public void failure(int errMsgId, String errorMsg) {
                    ReactBean reactBean = new ReactBean();
                    // The error id becomes the status string, so errMsgId 7 gives status "7".
                    reactBean.setStatus(String.valueOf(errMsgId));
                    reactBean.setMessage(errorMsg);
                    reactBean.setEventFingerprint("failure");

                    Promise promise = mPromiseList.get("fingerprintAuth");
                    if (promise != null) {
                        promise.resolve(reactBean.toGson());
                        mPromiseList.remove("fingerprintAuth");
                    }
                }
            };
            FingerprintDialog fingerprintDialog = new FingerprintDialog(getCurrentActivity(), fingerprintCallback);
            fingerprintDialog.show();
        }
    }

    @ReactMethod
    public void initNativeInfo(Promise promise) {
        // Gathers version name, version code, device id and fingerprint capability into one JSON
        // string.
        ReactBean reactBean = new ReactBean();

        String versionName = CommUtils.getAppVersionName(mAppContext);
        int versionCode = CommUtils.getAppVersionCode(mAppContext);
        reactBean.setVersionName(versionName);
        reactBean.setVersionCode(versionCode);
        reactBean.setDeviceId(DeviceUtil.getDeviceId(mAppContext));
        reactBean.checkFingerprint(getCurrentActivity());

        promise.resolve(reactBean.toGson());
    }

    @ReactMethod
    public void updateApplication(String url) {

        // A null or empty url does nothing and JavaScript is not told.
        if (TextUtils.isEmpty(url)) {
            return;
        } else {
            UpgradeManger upgradeManger = new UpgradeManger(mAppContext.getCurrentActivity(), url);
            upgradeManger.showDownloadDialog();
        }
    }

    public void sendEvent(String event, String eventParams) {
        // An Error thrown while emitting is written to the crash log instead of propagating; the
        // WritableMap overload below has no such guard.
        try {
            mAppContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(event, eventParams);
        } catch (Error error) {
            LogModel.getInstance().saveCrashInfoFile(error);
        }
    }

    public void sendEvent(String event, WritableMap writableMap) {
        mAppContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, writableMap);
    }

    /**
     * 调用react promise
     *
     * @param channelId promise的key
     * @param data      返回的json字符串
     */
    public synchronized void sendPromise(String channelId, String data) {
        // Loading is stopped before the key check, so the indicator is hidden even for an empty
        // channelId or an unknown key.
        stopNetLoading();
        if (TextUtils.isEmpty(channelId)) return;
        // Resolving and removing the entry means a channel id can be answered once; an unknown id
        // is ignored.
        Promise promise = mPromiseList.get(channelId);
        if (promise != null) {
            promise.resolve(data);
            mPromiseList.remove(channelId);
        }
    }

    @ReactMethod
    public void showNetLoading() {
        // Unlike stopNetLoading, this casts without a type check, so it expects MainActivity to be
        // current.
        MainActivity currentActivity = (MainActivity) getCurrentActivity();
        currentActivity.showLoading();
    }

    @ReactMethod
    public void stopNetLoading() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof MainActivity) {
            ((MainActivity) currentActivity).stopLoading();
        }

    }

    @ReactMethod
    public void checkNotifyPermission() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            MainActivity mainActivity = (MainActivity) currentActivity;
            if (mainActivity != null) {
                mainActivity.checkNotifyPermission();
            }
        }
    }

    /**
     * Holds the most recent camera-permission promise until permissionListener answers request
     * 4000.
     */
    private Promise mCameraPromisCheck;

    @ReactMethod
    public void cameraPermissions(Promise promise) {
        mCameraPromisCheck = promise;
        final String permission = Manifest.permission.CAMERA;
        // A granted permission resolves "YES" at once; a denied one is requested through the
        // current activity, which must be a ReactActivity.
        int permissionCheck = ContextCompat.checkSelfPermission(getCurrentActivity(), permission);
        boolean needCheck = permissionCheck == PackageManager.PERMISSION_DENIED;
        if (needCheck) {
            ReactActivity reactActivity = (ReactActivity) getCurrentActivity();
            reactActivity.requestPermissions(new String[]{permission}, 4000, permissionListener);
        } else {
            promise.resolve("YES");
        }

    }

    /**
     * Holds the most recent storage-permission promise until permissionListener answers request
     * 4001.
     */
    private Promise mStoragePromisCheck;

    @ReactMethod
    public void storagePermissions(Promise promise) {
        mStoragePromisCheck = promise;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(getCurrentActivity(), permission);
        boolean needCheck = permissionCheck == PackageManager.PERMISSION_DENIED;
        if (needCheck) {
            ReactActivity reactActivity = (ReactActivity) getCurrentActivity();
            reactActivity.requestPermissions(new String[]{permission}, 4001, permissionListener);
        } else {
            promise.resolve("YES");
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
            // allGranted stays true only if every result is granted: [GRANTED, DENIED] ends false,
            // and an empty array leaves it true.
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                boolean thisPermissionOK = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (allGranted && thisPermissionOK) {
                    allGranted = true;
                } else {
                    allGranted = false;
                }
            }

            // The answer is resolved, never rejected: "YES" or a message string; other request
            // codes resolve nothing.
            switch (requestCode) {
                case 4000:
                    if (mCameraPromisCheck != null) {
                        mCameraPromisCheck.resolve(allGranted ? "YES" : "未开启相机和相册权限");
                    }
                    break;
                case 4001:
                    if (mStoragePromisCheck != null) {
                        mStoragePromisCheck.resolve(allGranted ? "YES" : "未开启文件存储权限");
                    }
                    break;
            }

            // Returning true tells the React activity this listener is done with the request.
            return true;
        }
    };

    @Override
    public String getName() {
        // JavaScript finds this module under the name "innerModule".
        return INNER_MODULE;
    }


    @ReactMethod
    public void qrcodeFromPhotos(final String photos, final String qrBg, Promise promise) {

        // qrBg is turned into an absolute path with the current activity before decoding; the
        // QrCodeTask resolves the promise with its result.
        String absolutePath = CommUtils.getAbsolutePath(getCurrentActivity(), qrBg);

        QrCodeTask qrCodeTask = new QrCodeTask(absolutePath, promise);
        qrCodeTask.execute();
    }


    @ReactMethod
    public void analysisQrCode(String url, Promise promise) {
        try {
            // Any exception resolves with its message as a plain string (possibly null) instead of
            // the Gson JSON, so callers must tell the two apart.
            QRUtils.initQR(url);
            promise.resolve(new Gson().toJson(QRUtils.analyzeQR(url)));
        } catch (Exception e) {
            promise.resolve(e.getMessage());
        }
    }

    /**
     * Java-side overload, not exposed to JavaScript, used by getQrCodeByImagePath and the crop
     * handler with the path as given.
     */
    public void qrcodeFromPhotos(final String qrBg, Promise promise) {
        QrCodeTask qrCodeTask = new QrCodeTask(qrBg, promise);
        qrCodeTask.execute();
    }

    @ReactMethod
    public void getQrCodeFromPhotos(Promise promise) {
        // Stored under "photos" so selectImageBack and selectImageCropForQrBack can resolve it
        // when the picker or cropper returns.
        mPromiseList.put("photos", promise);
        Activity currentActivity = getCurrentActivity();
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        pickIntent.putExtra("return-data", false);
        currentActivity.startActivityForResult(pickIntent, 3001);

    }


    @ReactMethod
    public void getQrCodeByImagePath(String imagePath, Promise promise) {
        // The promise goes straight to QrCodeTask and is also stored under "photos".
        mPromiseList.put("photos", promise);
        qrcodeFromPhotos(imagePath, promise);

    }

    @ReactMethod
    public void merge311Cert(String appId, String msspId, String phoneNumber, String userId, String clientId, Promise promise) {
        // Values go to the private "ywqData" preferences file; phoneNumber is saved under the key
        // "phoneNum".
        SharedPreferences sp = getCurrentActivity().getSharedPreferences("ywqData", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("appId", appId);
        editor.putString("msspId", msspId);
        editor.putString("userId", userId);
        editor.putString("phoneNum", phoneNumber);
        editor.putString("clientId", clientId);
        // commit writes synchronously, so the values are stored before the promise resolves.
        editor.commit();

        mergeDeviceId();

        promise.resolve("success");
    }

    private void mergeDeviceId() {
    }


    @ReactMethod
    public void setLanguage(String lang) {
        Activity mainActivity = getCurrentActivity();
        if (mainActivity instanceof MainActivity) {
            ((MainActivity) mainActivity).setLanguage(lang);
        }
    }

    @ReactMethod
    public void translateHandSignImage(String path, boolean withBase64, Promise promise) {

        Map<String, String> ret = new HashMap<>();

        // With base64 the bitmap is decoded once and used both for the Base64 text and for the
        // saved file; without it only the saved file's path is returned.
        if (withBase64) {
            Bitmap handSignBitmap = HandSignUtil.getHandSignBitmapByImagePath(path);
            String base64 = BitmapUtil.bitmapToBase64(handSignBitmap);
            ret.put("base64", base64);
            String handSignPath = HandSignUtil.getHandSignPathByBitmap(getCurrentActivity(), handSignBitmap);
            ret.put("uri", handSignPath);
        } else {
            String handSignPath = HandSignUtil.getHandSignByImagePath(getCurrentActivity(), path);
            ret.put("uri", handSignPath);
        }


        Log.e("android", "11111+  " + ret.get("uri") + "\n" + ret.get("base64"));

        Gson gson = new Gson();
        // Resolves a JSON object holding "uri" and, when requested, "base64".
        promise.resolve(gson.toJson(ret));
    }

    @ReactMethod
    public void merge311StampPic(String stampPic, Promise promise) {
        SharedPreferences sp = getCurrentActivity().getSharedPreferences("ywqData", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        // Stored in the same "ywqData" file that merge311Cert writes.
        editor.putString("stampPic", stampPic);

        editor.commit();
        promise.resolve("success");
    }


    private void selectImageBack(Intent data, int resultCode) {
        File imageFile = getImageTempFile();
        Log.w("TAG", "imagePath exists " + imageFile.exists());

        // Treated as a cancel only when the picker was cancelled and no temp image exists;
        // JavaScript then gets a QrBean with the cancel flag set.
        if (resultCode == Activity.RESULT_CANCELED && !imageFile.exists()) {
            QrCodeTask.QrBean qrBean = new QrCodeTask.QrBean();
            qrBean.setCancel(true);
            Promise promise = mPromiseList.get("photos");
            if (promise != null) {
                promise.resolve(qrBean.toJson());
                mPromiseList.remove("photos");
            }
            return;
        }
        Uri uri = data.getData();
        if (getCurrentActivity() != null) {
            // The picked image's URI is handed to the cropper, whose result returns under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE to selectImageCropForQrBack.
            CropImage.activity(uri)
                    .setAllowFlipping(false)
                    .setCropMenuCropButtonTitle("确定")
                    .start(getCurrentActivity());
        }
    }

    private void selectImageCropForQrBack(Intent data, int resultCode) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = result.getUri();
            // The file path of the cropped image is decoded with the promise stored by
            // getQrCodeFromPhotos.
            String path = resultUri.getPath();
            Promise promise = mPromiseList.get("photos");
            qrcodeFromPhotos(path, promise);
        } else {
            // A cancelled or failed crop (CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) resolves as a cancel.
            QrCodeTask.QrBean qrBean = new QrCodeTask.QrBean();
            qrBean.setCancel(true);
            // remove returns the stored promise and clears the entry in one step.
            Promise promise = mPromiseList.remove("photos");
            if (promise != null) {
                promise.resolve(qrBean.toJson());
            }
        }
    }


    private void removeImageTempFile() {
        File imageFile = getImageTempFile();
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }


    private File getImageTempFile() {
        // One fixed name in the activity cache dir, so each new image overwrites the previous one.
        return new File(getImageCacheDir(), "ywx_temp.jpg");
    }

    private String getImageCacheDir() {
        File dir = getCurrentActivity().getCacheDir();
        Log.w("TAG", "dir exists= " + dir.exists());
        if (!dir.exists()) {
            // A failed mkdirs is only logged; the path is returned anyway.
            boolean isDirCreated = dir.mkdirs();
            Log.w("TAG", "dir mkdir success= " + isDirCreated);
        }
        return dir.getPath();
    }


    private String saveImage(Bitmap bitmap) {
        File imageFile = getImageTempFile();

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Written as lossless PNG even though the file name ends in .jpg; the path is returned
            // on success and null after an IOException.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 真人认证
     *
     * @param faceId
     * @param order
     * @param nonce
     * @param sign
     * @param userId
     * @param appId
     * @param license
     * @param promise
     */
    @ReactMethod
    public void verifyIsUserSelf(String faceId, String order,
                                 String nonce,
                                 String sign,
                                 String userId,
                                 String appId,
                                 String license,
                                 final Promise promise) {

        // All verification fields go through unchanged; the result bean is serialized with Gson
        // and resolved, so pass or fail is read from the JSON.
        WbCloudFaceVerify.verify(getCurrentActivity(), faceId, order, nonce, sign, userId, appId, license, 1, new IVerifyListner() {
            @Override
            public void onFinish(VerifyResultBean webBean) {
                Gson gson = new Gson();
                promise.resolve(gson.toJson(webBean));
            }
        });
    }

}
