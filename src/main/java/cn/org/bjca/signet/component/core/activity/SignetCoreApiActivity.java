/*
 * Hosts each request entering the signing component on Android. onCreate reads the request code
 * and MSSP id from the intent extras, migrates older config keys and asks for runtime permissions.
 * It then either starts InitTask on a worker thread or dispatches directly. Work runs on worker
 * threads or on QR, OCR, seal and live-check plugins loaded by reflection, all reporting through
 * Handler objects. Later stages such as runRequest, handleSignPin and runSignOperation pick the
 * next task from the same request code. Outcomes reach the handler as result 2110, with ERR_CODE
 * and ERR_MSG in SessionCache.resultMap, and back presses arrive as 2115.
 */
package cn.org.bjca.signet.component.core.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.org.bjca.signet.component.core.adapter.SignetWebReqAdapter;
import cn.org.bjca.signet.component.core.base.CoreInitializer;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.IdCardTypeInfo;
import cn.org.bjca.signet.component.core.bean.params.OcrConfig;
import cn.org.bjca.signet.component.core.bean.params.PageIdCardType;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.contract.SignetCallback;
import cn.org.bjca.signet.component.core.callback2.Constants.AgreementUrl;
import cn.org.bjca.signet.component.core.callback2.Constants.BundleKey;
import cn.org.bjca.signet.component.core.callback2.Constants.CryptoConstant;
import cn.org.bjca.signet.component.core.callback2.Constants.DocumentPrefix;
import cn.org.bjca.signet.component.core.callback2.Constants.ErrorCode;
import cn.org.bjca.signet.component.core.callback2.Constants.ErrorMsg;
import cn.org.bjca.signet.component.core.callback2.Constants.ReflectTarget;
import cn.org.bjca.signet.component.core.callback2.Constants.RequestCode;
import cn.org.bjca.signet.component.core.callback2.Constants.ResponseCode;
import cn.org.bjca.signet.component.core.callback2.Constants.ResultCode;
import cn.org.bjca.signet.component.core.callback2.Constants.UserState;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.popup.PageView;
import cn.org.bjca.signet.component.core.task.AddSignTask;
import cn.org.bjca.signet.component.core.task.AutoLoginTask;
import cn.org.bjca.signet.component.core.task.CertDownloadTask;
import cn.org.bjca.signet.component.core.task.CertTask;
import cn.org.bjca.signet.component.core.task.ChallengePinTask;
import cn.org.bjca.signet.component.core.task.DeleteDeviceTask;
import cn.org.bjca.signet.component.core.task.DeviceTask;
import cn.org.bjca.signet.component.core.task.EnterpriseInfoTask;
import cn.org.bjca.signet.component.core.task.EnterpriseSealImageTask;
import cn.org.bjca.signet.component.core.task.EnterpriseSealTask;
import cn.org.bjca.signet.component.core.task.GenCertTask;
import cn.org.bjca.signet.component.core.task.InitTask;
import cn.org.bjca.signet.component.core.task.LocalCertTask;
import cn.org.bjca.signet.component.core.task.OfflineSignTask;
import cn.org.bjca.signet.component.core.task.PinCertTask;
import cn.org.bjca.signet.component.core.task.PinSubmitTask;
import cn.org.bjca.signet.component.core.task.QueryTask;
import cn.org.bjca.signet.component.core.task.ReportTask;
import cn.org.bjca.signet.component.core.task.ServiceCertTask;
import cn.org.bjca.signet.component.core.task.SignDocPinTask;
import cn.org.bjca.signet.component.core.task.SignDocTask;
import cn.org.bjca.signet.component.core.task.SignTask;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;
import cn.org.bjca.signet.component.core.utils.DialogHelper;
import cn.org.bjca.signet.component.core.utils.JsonSerializer;
import cn.org.bjca.signet.component.core.utils.StringUtil;
import cn.org.bjca.signet.component.ocr.consts.PicAnalysisMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主要针对网页接口调用的总容器Activity类
 */
public final class SignetCoreApiActivity extends Activity implements BundleKey,
        CryptoConstant, ReflectTarget, ErrorCode, ErrorMsg, RequestCode, AgreementUrl, ResultCode, DocumentPrefix, ResponseCode, UserState, SignetCallback {

    /**
     * Never assigned in this class. Whatever value it holds when a page is built is handed to the
     * SignetWebReqAdapter created in setupWebView or runRequest.
     */
    public static SignetBaseCallBack callBack;
    /**
     * Overwritten with the newest instance in each onCreate and never cleared here, so after a
     * second launch it no longer refers to an earlier activity.
     */
    public static SignetCoreApiActivity activityInstance;
    /**
     * Null until setupWebView or runRequest finds it inside a PageView. Silent request codes in
     * runRequest leave it unset, and loadFindBackPage and loadPolicyPage build the page on demand
     * while it is still null.
     */
    WebView webView;
    /**
     * Read from extras in onCreate and copied to resultMap as REQ_CODE. dispatchRequest,
     * runRequest, handleSignPin, runSignOperation, submitPin and the permission handler all branch
     * on it, so it selects the whole flow.
     */
    int reqCode = -1;
    /**
     * Identifies the user for every CoreDataManager lookup here. An empty value is kept as is but
     * is not written to CURRENT_MSSP_ID, so the config keeps the previous id.
     */
    String msspId;
    private SignetWebReqAdapter reqAdapter;
    /**
     * Intent extras kept for later steps, which read PINs, sign ids, the find-back type,
     * live-check counts and offline algorithm settings from them.
     */
    Bundle extras;
    private AppPolicy appPolicy;
    /**
     * Page script reaches this activity under this name, so the HTML calls transmit as
     * signet.transmit.
     */
    private String jsInterfaceName = "signet";
    /**
     * Action count for live check. It is taken from extras for 1064, derived from policy in
     * startLiveCheck and otherwise 0, and it goes to the plugin or to ServiceCertTask.
     */
    private int liveActionNumber = 0;
    /**
     * Holds only the most recently started worker. Each new task replaces the reference without
     * joining the previous thread.
     */
    public static Thread workThread;

    /**
     * Shared sink for results and errors. Every worker task started in this class reports through
     * it, as do the plugin fallbacks and showError.
     */
    Handler handler = new ApiActivityHandler(SignetCoreApiActivity.this);

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A first run finds no config version and stamps 2.2.0. Once the value is written, this
        // check does nothing on later launches.
        String current_file_version = AppConfig.readConfig(this, "CONFIG_FILE_VERSION");
        if (StringUtil.isEmpty(current_file_version)) {
            AppConfig.writeConfig(this, "CONFIG_FILE_VERSION", "2.2.0");
        }
        //读取user list
        String user_list = AppConfig.readPref(this, "KEY_USER_LIST");
        // A non-empty legacy user list triggers a full config wipe. The list pref is then blanked
        // so the wipe happens only once.
        if (!StringUtil.isEmpty(user_list)) {
            AppConfig.clearAll(this);
            AppConfig.writePref(this, "KEY_USER_LIST", "");
        }
        // IS_FIRST_CALLED_INTERFACE is only read here, so while it stays empty each launch repeats
        // this step. Old APP_POLICY and SHOW_PRIVACY_MODE values are copied to keys suffixed with
        // the APP_ID (APP_ID A1 gives APP_POLICYA1), and batchInit runs.
        String is_first_called_interface = AppConfig.readConfig(this, "IS_FIRST_CALLED_INTERFACE");
        if (StringUtil.isEmpty(is_first_called_interface)) {
            String old_policy = AppConfig.readConfig(this, "APP_POLICY");
            if (!StringUtil.isEmpty(old_policy)) {
                AppConfig.writeConfig(this, "APP_POLICY" + AppConfig.readConfig(this, "APP_ID"), AppConfig.readConfig(this, "APP_POLICY"));
            }
            String old_showmode = AppConfig.readConfig(this, "SHOW_PRIVACY_MODE");
            if (!StringUtil.isEmpty(old_showmode)) {
                AppConfig.writeConfig(this, "SHOW_PRIVACY_MODE" + AppConfig.readConfig(this, "APP_ID"), AppConfig.readConfig(this, "SHOW_PRIVACY_MODE"));
            }
            CoreDataManager.getInstance(this).batchInit();
        }
        // Bundle.getInt returns 0 for a missing key, so an intent without the request code
        // proceeds with reqCode 0, which matches no case in this class's switches.
        extras = this.getIntent().getExtras();
        reqCode = extras.getInt("BUNDLE_KEY_REQ_CODE");
        SessionCache.resultMap.put("REQ_CODE", String.valueOf(reqCode));
        //将mssp id写入配置文件
        msspId = extras.getString("BUNDLE_KEY_MSSP_ID");
        if (!StringUtil.isEmpty(msspId)) {
            // Writing the id here lets readers of CURRENT_MSSP_ID, such as ActivePageClient, find
            // the current user.
            AppConfig.writeConfig(SignetCoreApiActivity.this, "CURRENT_MSSP_ID", msspId);
        }
        List<String> permissionArray = new ArrayList<String>();
        // On API 23 and above, the two permissions keyed RESULT_PHONE_STATE_PERMISSION and RESULT_STORAGE_PERMISSION in SignetConfig
        // must be granted first. Only the missing ones are requested, and the answer returns to
        // handlePermissionResult under request code RESULT_PHONE_STATE_PERMISSION.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, SignetConfig.permissionNames.get(ResultCode.RESULT_PHONE_STATE_PERMISSION)) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, SignetConfig.permissionNames.get(ResultCode.RESULT_STORAGE_PERMISSION)) != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, SignetConfig.permissionNames.get(ResultCode.RESULT_PHONE_STATE_PERMISSION)) != PackageManager.PERMISSION_GRANTED) {
                    permissionArray.add(SignetConfig.permissionNames.get(ResultCode.RESULT_PHONE_STATE_PERMISSION));
                }
                if (ContextCompat.checkSelfPermission(this, SignetConfig.permissionNames.get(ResultCode.RESULT_STORAGE_PERMISSION)) != PackageManager.PERMISSION_GRANTED) {
                    permissionArray.add(SignetConfig.permissionNames.get(ResultCode.RESULT_STORAGE_PERMISSION));
                }
                // The array holds one or two names, only the ones still missing.
                // handlePermissionResult uses that length to tell which permissions were asked.
                String[] permissionRequest = new String[permissionArray.size()];
                permissionRequest = permissionArray.toArray(permissionRequest);
                ActivityCompat.requestPermissions(this, permissionRequest, ResultCode.RESULT_PHONE_STATE_PERMISSION);
            } else {
                checkDeviceAndStart();
            }
        } else {
            checkDeviceAndStart(); //判断是否要进行初始化操作
        }
    }

    /**
     * 指纹 智能锁 证书初始化
     */
    private void checkDeviceAndStart() {
        // An initialization or config failure is posted to the handler and ends this method, so
        // the fingerprint check and dispatch below do not run.
        try {
            CoreInitializer.getInstance().init(SignetCoreApiActivity.this);
            //读取配置
            SignetConfig.loadConfig(SignetCoreApiActivity.this);

        } catch (SignetException e) {
            CertFileUtil.sendException(e, handler);
            return;
        }

        //指纹数据判断代码
        if (reqCode == 1031 || reqCode == 1032) {
            // Codes 1031 and 1032 need an enrolled fingerprint. Below API 23 or without a
            // fingerprint service they fail with 0x14200004, and with no enrolled print with
            // 0x14200007. Both cases report through result 2110 and skip the dispatch below.
            if (Build.VERSION.SDK_INT >= 23 && this.getSystemService(Context.FINGERPRINT_SERVICE) != null) {
                //android 指纹管理对象
                FingerprintManager fm = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
                //判断设备内是否有指纹
                if (!fm.hasEnrolledFingerprints()) {
                    //异常，设备内无指纹
                    SessionCache.resultMap.put("ERR_CODE", "0x14200007");
                    SessionCache.resultMap.put("ERR_MSG", "\u8bbe\u5907\u5185\u65e0\u6307\u7eb9");
                    CertFileUtil.sendResult(2110, null, handler);
                    return;
                }
            } else {
                //异常，设备不支持指纹
                SessionCache.resultMap.put("ERR_CODE", "0x14200004");
                SessionCache.resultMap.put("ERR_MSG", "\u8bbe\u5907\u4e0d\u652f\u6301\u6307\u7eb9");
                CertFileUtil.sendResult(2110, null, handler);
                return;
            }
        }
        //判断是否要进行初始化操作
        if (!SignetConfig.skipInitCodes.contains(reqCode)) {
            //启动证书lib包初始化线程
            workThread = new Thread(new InitTask(SignetCoreApiActivity.this, handler));
            // Codes outside SignetConfig.skipInitCodes run InitTask on a worker thread, which
            // reports through the handler. Only codes inside that set reach dispatchRequest
            // directly.
            workThread.start();
        } else {
            dispatchRequest();
        }
    }

    /**
     * Checks only the direct children of the given group, not nested layouts. If several are
     * WebViews the last one is kept, and if there is none, webView keeps its previous value.
     */
    private void findWebView(ViewGroup viewGroup) {
        if (null != viewGroup) {
            int size = viewGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                View a_view = viewGroup.getChildAt(i);
                if (a_view instanceof WebView) {
                    webView = (WebView) a_view;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setupWebView() {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParam = win.getAttributes();
        // Assigning flags replaces every existing window flag with FLAG_KEEP_SCREEN_ON alone, and
        // alpha 1.0 keeps the window fully opaque.
        winParam.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        winParam.alpha = 1.0f;
        win.setAttributes(winParam);
        //----设置webview属性
        PageView popupLayout = new PageView(this, reqCode);
        // The WebView lives inside the PageView built for this reqCode. findWebView must
        // therefore run after setContentView and before initWebView and the adapter, since both
        // use webView.
        setContentView(popupLayout);
        findWebView(popupLayout);
        CertFileUtil.initWebView(webView, this);
        // transmit forwards page JSON to this adapter, so the adapter is created before
        // addJavascriptInterface exposes transmit to the page.
        reqAdapter = new SignetWebReqAdapter(this, webView, callBack, handler);
        webView.addJavascriptInterface(this, jsInterfaceName);
    }

    private void dispatchRequest() {
        // Reached only for codes in skipInitCodes. Of those, 1015, 1016, 1051 and 1064 act here,
        // and any other code returns without starting anything.
        switch (reqCode) {
            case 1015:   //OCR
                checkCameraAndRun(reqCode);
                break;
            case 1016:    //二维码相关方法
                // 1016 goes straight to the QR plugin, with no camera permission check on this
                // path, unlike 1015 and 1064.
                startQrApi();
                break;
            case 1051: //离线加签
                //无界面版本  无任何界面
                checkStoragePermission();
                break;
            case 1064:
                //活体检测
                liveActionNumber = extras.getInt("BUNDLE_KEY_LIVEACTION_NUMBER");
                checkCameraAndRun(reqCode);
                break;
        }
    }

    /*
     * 重置入口
     */
    final void loadFindBackPage() {
        // OCR_CONFIG must hold JSON with an idcardType list. Its entries are copied into an array
        // and wrapped in PageIdCardType, so the page receives them as one JSON object.
        String certFindBackType = extras.getString("BUNDLE_KEY_FINDBACK_BY_SIGNET");
        OcrConfig ocrConfig = JsonSerializer.fromJson(AppConfig.readConfig(SignetCoreApiActivity.this, "OCR_CONFIG"), OcrConfig.class);
        //idcardtype的值
        IdCardTypeInfo[] idcardtype = new IdCardTypeInfo[ocrConfig.getIdcardType().size()];

        for (int i = 0; i < ocrConfig.getIdcardType().size(); i++) {
            idcardtype[i] = ocrConfig.getIdcardType().get(i);
        }

        PageIdCardType idCardType = new PageIdCardType();
        idCardType.setIdcardType(idcardtype);
        // idType is the JSON that FindBackPageClient hands to the page's getIDType once
        // olduser.html loads.
        final String idType = JsonSerializer.toJson(idCardType);

        //1个人用户oldUser,2企业用户olduserEn
        StringBuffer strFindBackURL = new StringBuffer();
        // An explicit find-back type in extras wins. Without one, the MSSP id prefix picks the
        // page: ENA_123 opens the enterprise page and U1 the personal one. A type matching neither
        // enum value, or an empty MSSP id, leaves the URL empty.
        if (!StringUtil.isEmpty(certFindBackType)) {
            if (certFindBackType.equalsIgnoreCase(FindBackType.FINDBACK_USER.toString())) {
                strFindBackURL.append("file:///android_asset/MsspClient/olduser.html");
            } else if (certFindBackType.equalsIgnoreCase(FindBackType.FINDBACK_ENTERPRISE.toString())) {
                strFindBackURL.append("file:///android_asset/MsspClient/olduseren.html");
            }
        } else {
            if (StringUtil.isEmpty(msspId)) {
                strFindBackURL.append("");
            } else {
                if (msspId.startsWith("ENA_")) {
                    strFindBackURL.append("file:///android_asset/MsspClient/olduseren.html");
                } else {
                    strFindBackURL.append("file:///android_asset/MsspClient/olduser.html");
                }
            }
        }
        // The WebView is built only once. A later call reuses it and just swaps the client.
        if (null == webView) {
            setupWebView();
        }
        // The client is set before loadUrl, so its onPageFinished sees this load and can pass
        // idType to the page.
        webView.setWebViewClient(new FindBackPageClient(this, idType));
        webView.loadUrl(strFindBackURL.toString());
    }

    /*
     * 无界面下载证书
     */
    final void startCertDownload() {
        // Runs CertDownloadTask on a worker thread, and the outcome comes back through the
        // handler.
        workThread = new Thread(new CertDownloadTask(this, handler));
        workThread.start();
    }

    /**
     * 加载协议页面
     */
    final void loadPolicyPage() {
        final String strAppID = AppConfig.readConfig(SignetCoreApiActivity.this, "APP_ID");

        // Policy JSON lives under APP_POLICY followed by the APP_ID, the same key that onCreate
        // migrates old values into.
        String policyJson = AppConfig.readConfig(SignetCoreApiActivity.this, "APP_POLICY" + strAppID);
        AppPolicy appPolicy = JsonSerializer.fromJson(policyJson, AppPolicy.class);

        if (null == webView) {
            setupWebView();
        }
        // ActivePageClient fills in the phone number once an activation page finishes. The loader
        // is posted to the WebView's queue rather than run at once.
        webView.setWebViewClient(new ActivePageClient(this));
        webView.post(new ActivePageLoader(SignetCoreApiActivity.this, appPolicy));
    }

    /*
     * 加载网页接口
     */
    final void runRequest() {
        PageView popupLayout;
        // Codes in silentCodes get no page, so webView stays as it was. The other codes repeat
        // setupWebView's steps without changing window attributes.
        if (!SignetConfig.silentCodes.contains(reqCode)) {
            popupLayout = new PageView(this, reqCode);
            setContentView(popupLayout);
            findWebView(popupLayout);
            CertFileUtil.initWebView(webView, this);
            reqAdapter = new SignetWebReqAdapter(this, webView, callBack, handler);
            webView.addJavascriptInterface(this, jsInterfaceName);
        }
        switch (reqCode) {
            // 1005 starts PinCertTask without the PIN checks that 2201 applies below.
            case 1005:
                workThread = new Thread(new PinCertTask(this, handler, extras));
                workThread.start();
                break;
            // 2201 and 2202 need a PIN in extras that passes isValidPin. A missing PIN is reported
            // as 0x12200001 and a bad one as 0x12100000, and in either case no task starts.
            // Otherwise 2201 runs PinCertTask and 2202 runs GenCertTask.
            case 2201:
                String certpin = extras.getString("BUNDLE_KEY_GEN_CERT_PIN");
                if (StringUtil.isEmpty(certpin)) {  //pin码为空处理
                    showError("0x12200001", "\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }

                if (!StringUtil.isValidPin(certpin)) {  //pin码格式校验
                    showError("0x12100000", "\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    return;
                }

                workThread = new Thread(new PinCertTask(this, handler, extras));
                workThread.start();
                break;
            case 2202:
                String genCertPin = extras.getString("BUNDLE_KEY_GEN_CERT_PIN");
                if (StringUtil.isEmpty(genCertPin)) {  //pin码为空处理
                    showError("0x12200001", "\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }

                if (!StringUtil.isValidPin(genCertPin)) {  //pin码格式校验
                    showError("0x12100000", "\u53c2\u6570\u5f02\u5e38 : \u4f20\u5165\u7684pin\u7801\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e6\u6216\u5927\u4e8e12\uff0c\u4e14\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    return;
                }

                workThread = new Thread(new GenCertTask(this, handler, extras));
                workThread.start();
                break;
            case 1007:
                workThread = new Thread(new GenCertTask(this, handler, extras));
                workThread.start();
                break;
            // 1011 and 1012 both start CertDownloadTask, with 1011 going through
            // startCertDownload.
            case 1011:
                startCertDownload();
                break;
            case 1012:
                workThread = new Thread(new CertDownloadTask(this, handler));
                workThread.start();
                break;
            // 1010, 1013 and 1063 are refused for enterprise users. For other users these codes
            // continue, with no break, into the certificate check shared by the codes below.
            case 1010:
            case 1013:
            case 1063:
                //判断是否为企业证书
                if (StringUtil.isEnterpriseUser(msspId)) {
                    showError("0x12100000",
                            "\u53c2\u6570\u5f02\u5e38 : \u8be5\u529f\u80fd\u4e0d\u5141\u8bb8\u4f01\u4e1a\u7528\u6237\u8c03\u7528");
                    return;
                }
            case 1001:
            case 1002:
            case 1031:
            case 1032:
            case 1036:
            case 1042:
            case 1050:
            case 1060:
            case 1061:
            case 1062:
            case 1065:
            case 1066:
            case 1078:
            case 1079:
                //判断之前是否有证书
                if (CoreDataManager.getInstance(SignetCoreApiActivity.this).hasCert(msspId)) {
                    //已有证书则自动登录
                    workThread = new Thread(new AutoLoginTask(this, handler));
                    workThread.start();
                } else {
                    DialogHelper.dismiss();
                    //发送异常信息
                    showError("0x14300001", "\u672c\u5730\u65e0\u8bc1\u4e66");
                }
                break;
            // Both 1003 and 1081 go to the camera step as 1003, which opens the QR scanner with no
            // local certificate check.
            case 1003:
            case 1081:
                DialogHelper.dismiss();
                checkCameraAndRun(1003);
                break;
            // 1008 and 1009 need a local certificate, after which both take the camera step as
            // 1008. After a permission prompt, handlePermissionResult sees the real reqCode and
            // lists 1009 as well.
            case 1008:
            case 1009:
                DialogHelper.dismiss();
                if (CoreDataManager.getInstance(SignetCoreApiActivity.this).hasCert(msspId)) {
                    checkCameraAndRun(1008);
                } else {
                    //发送异常信息
                    showError("0x14300001", "\u672c\u5730\u65e0\u8bc1\u4e66");
                }
                break;
            case 1020: //离线重置接口
                workThread = new Thread(new CertTask(this, handler, extras));
                workThread.start();
                break;
            // 1080 logs in automatically without first checking for a local certificate, unlike
            // the codes above.
            case 1080:
                workThread = new Thread(new AutoLoginTask(this, handler));
                workThread.start();
                break;
        }
    }

    /**
     * 加签流程界面的显示
     */
    final void handleSignPin() {
        DialogHelper.dismiss();
        // 1079 submits the PIN from extras directly, skipping both the cached PIN and the dialog.
        if (reqCode == 1079) {
            final String pin = extras.getString("BUNDLE_KEY_PIN");
            submitPin(pin);
            return;
        }
        // A PIN cached under USER_PIN, which submitPin stores for 1078 and 1079, is submitted
        // again without asking the user.
        if (!StringUtil.isEmpty(String.valueOf(SessionCache.resultMap.get("USER_PIN")))) {
            final String pin = String.valueOf(SessionCache.resultMap.get("USER_PIN"));
            submitPin(pin);
            return;
        }
        String algoPolicyMain = "";
        String signType = "";
        String noticeMessage = "";
        // The algorithm, sign type and notice come from the response an earlier step saved in
        // signParamMap. That is the add-sign job for 1036 and 1050, the document init for 1042
        // (type fixed to SIGN, no notice), and the sign init for all other codes.
        if (reqCode == 1036 || reqCode == 1050) {
            String addSignResultString = SessionCache.signParamMap.get("TEMP_ADD_SIGN_RESULT");
            AddSignDataJobResponse addSignJob = JsonSerializer.fromJson(addSignResultString, AddSignDataJobResponse.class);
            algoPolicyMain = addSignJob.getAlgoPolicy();
            signType = addSignJob.getSignType();
            noticeMessage = addSignJob.getMemo();
        } else if (reqCode == 1042) {
            String signDocInitString = SessionCache.signParamMap.get("TEMP_SIGNDOC_INIT_RESULT");
            UserSignDocuInitResponse signInit = JsonSerializer.fromJson(signDocInitString, UserSignDocuInitResponse.class);
            algoPolicyMain = signInit.getSignAlgo();
            signType = "SIGN";
            noticeMessage = "";
        } else {
            String signResultString = SessionCache.signParamMap.get("TEMP_SIGNINIT_RESULT");
            UserSignInitResponse signInit = JsonSerializer.fromJson(signResultString, UserSignInitResponse.class);
            algoPolicyMain = signInit.getAlgoPolicy();
            signType = signInit.getSignType();
            noticeMessage = signInit.getMemo();
        }
        try {
            // Alias from algorithm and type, e.g. an SM2 policy with type AUTH gives
            // "_SM2_AUTH_CERT". An algorithm naming neither RSA nor SM2 leaves the alias empty. A
            // missing certificate is reported and ends the method.
            String certAlias = "";
            //先查询有无对应算法的证书
            if (algoPolicyMain.contains("RSA")) {
                certAlias = signType.equalsIgnoreCase("SIGN") ? "_RSA_SIGN_CERT" : "_RSA_AUTH_CERT";
            } else if (algoPolicyMain.contains("SM2")) {
                certAlias = signType.equalsIgnoreCase("SIGN") ? "_SM2_SIGN_CERT" : "_SM2_AUTH_CERT";
            }
            String certB64 = CoreDataManager.getInstance(SignetCoreApiActivity.this).getValue(msspId, certAlias);
            if (StringUtil.isEmpty(certB64)) {
                //非正常情况
                throw new SignetException("0x12100000", "\u53c2\u6570\u5f02\u5e38 :  :\u65e0\u5339\u914d\u7b97\u6cd5\u7684\u8bc1\u4e66");
            }
        } catch (SignetException e) {
            CertFileUtil.sendException(e, handler);
            return;
        }

        // The policy is read from the same APP_POLICY plus APP_ID key as loadPolicyPage, and its
        // certificate policies decide which dialog appears.
        String policyJson = AppConfig.readConfig(SignetCoreApiActivity.this, "APP_POLICY" + AppConfig.readConfig(SignetCoreApiActivity.this, "APP_ID"));
        AppPolicy appPolicy = JsonSerializer.fromJson(policyJson, AppPolicy.class);
        // The first COORDINATION policy whose algorithm appears in algoPolicyMain and whose sign
        // type matches decides the dialog, and the loop then stops. With no match, no dialog is
        // shown and the method just returns.
        Iterator<CertPolicy> iterator = appPolicy.getCertPolicys().iterator();
        while (iterator.hasNext()) {
            CertPolicy certPolicy = iterator.next();
            if (certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                if (algoPolicyMain.contains(certPolicy.getAlgoPolicy()) && signType.equalsIgnoreCase(certPolicy.getSignType())) {
                    // USE_PIN policies open a PIN dialog, using the variant that takes msspId when
                    // a fingerprint IV is stored. Other matching policies open a confirm dialog
                    // showing the notice text.
                    if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                        String fingerIv = "";
                        try {
                            // A read failure is reported, but the method goes on with an empty IV
                            // and still shows the plain PIN dialog.
                            fingerIv = CoreDataManager.getInstance(SignetCoreApiActivity.this).getValue(msspId, "_FINGER_IV");
                        } catch (SignetException e) {
                            CertFileUtil.sendException(e, handler);
                        }
                        //判断设备是否成功注册过指纹
                        if (!StringUtil.isEmpty(fingerIv)) {
                            //如果以往注册过指纹，直接进行核验
                            DialogHelper.show(SignetCoreApiActivity.this, handler, msspId);
                        } else {
                            DialogHelper.show(SignetCoreApiActivity.this, handler);
                        }
                    } else {
                        DialogHelper.show(SignetCoreApiActivity.this, noticeMessage, handler, DialogHelper.DialogType.TYPE_CONFIRM);
                    }
                    break;
                }
            }
        }
    }

    final void runSignOperation() {
        // Runs the business step once login or PIN handling is done. Certificate-issuing codes
        // such as 1005, 2201 or 1011 only report success 0x00000000. Many other codes start a
        // worker task or a plugin.
        switch (reqCode) {
            case 1005:
            case 1020:
            case 2201:
            case 2202:
            case 1003:
            case 1007:
            case 1011:
            case 1012:
                DialogHelper.dismiss();
                showError("0x00000000", "\u6210\u529f");
                break;
            case 1036:
                workThread = new Thread(new AddSignTask(SignetCoreApiActivity.this, handler, extras));
                workThread.start();
                break;
            case 1042:
                workThread = new Thread(new SignDocTask(SignetCoreApiActivity.this, handler, extras));
                workThread.start();
                break;
            case 1050:
                DialogHelper.dismiss();
                checkStoragePermission();
                break;
            case 1031:   //指纹加签
                DialogHelper.dismiss();
                // As in handleSignPin, a cached USER_PIN is submitted at once. Otherwise the PIN
                // dialog opens for the fingerprint signing flow.
                if (!StringUtil.isEmpty(String.valueOf(SessionCache.resultMap.get("USER_PIN")))) {
                    final String pin = String.valueOf(SessionCache.resultMap.get("USER_PIN"));
                    submitPin(pin);
                    return;
                }
                DialogHelper.show(SignetCoreApiActivity.this, handler);
                break;
            case 1032: //指纹核验
                //执行清空指纹缓存数据
                DialogHelper.dismiss();
                // Success is reported only after both fingerprint values are blanked. If either
                // write fails, the exception goes to the handler instead.
                try {
                    CoreDataManager.getInstance(SignetCoreApiActivity.this).setValue(msspId, "_FINGER_IV", "");
                    CoreDataManager.getInstance(SignetCoreApiActivity.this).setValue(msspId, "_FINGER_ENC_RESULT", "");
                    showError("0x00000000", "\u6210\u529f");
                } catch (SignetException e) {
                    CertFileUtil.sendException(e, handler);
                }
                break;
            // 1065 starts DeviceTask without extras, while 1066 passes the extras to
            // DeleteDeviceTask.
            case 1065:
                workThread = new Thread(new DeviceTask(SignetCoreApiActivity.this, handler));
                workThread.start();
                break;
            case 1066:
                workThread = new Thread(new DeleteDeviceTask(this, handler, extras));
                workThread.start();
                break;
            // Seal codes call the seal plugin loaded by reflection. 1010 also passes the stored
            // handwriting image, and 1013 does not.
            case 1010:
                invokeSealApi("useSealFuncInvoke");
                break;
            case 1013:
                invokeSealApi("useSealPictureFuncInvoke");
                break;
            // 1060 to 1063 run enterprise and query tasks on worker threads, and only
            // EnterpriseSealTask for 1061 gets no extras.
            case 1060:
                workThread = new Thread(new EnterpriseSealImageTask(SignetCoreApiActivity.this, handler, extras));
                workThread.start();
                break;
            case 1061:
                workThread = new Thread(new EnterpriseSealTask(SignetCoreApiActivity.this, handler));
                workThread.start();
                break;
            case 1062:
                workThread = new Thread(new EnterpriseInfoTask(SignetCoreApiActivity.this, handler, extras));
                workThread.start();
                break;
            case 1063:
                workThread = new Thread(new QueryTask(SignetCoreApiActivity.this, handler, extras));
                workThread.start();
                break;
            // 1080 only reports success here, and its step in runRequest is AutoLoginTask.
            case 1080:
                showError("0x00000000", "\u6210\u529f");
                break;
            case 1081:
                // 1081 picks its sign id in order. A non-empty id from extras comes first. When no
                // QR register code is cached, the scanned sign code is used. A cached register
                // code ends with a plain success report.
                String registerCode = String.valueOf(SessionCache.resultMap.get("QR_GENERAL_REGISTERCODE"));
                String qrSignId = extras.getString("BUNDLE_KEY_SIGN_ID");
                if (!"".equals(qrSignId) && qrSignId != null) {
                    workThread = new Thread(new SignTask(SignetCoreApiActivity.this, handler, qrSignId));
                    workThread.start();
                    return;
                }
                if (StringUtil.isEmpty(registerCode)) {
                    String signCode = String.valueOf(SessionCache.resultMap.get("QR_GENERAL_SIGNCODE"));
                    workThread = new Thread(new SignTask(SignetCoreApiActivity.this, handler, signCode));
                    workThread.start();
                    return;
                }
                DialogHelper.dismiss();
                showError("0x00000000", "\u6210\u529f");
                break;
            case 1001:
            case 1002:
            case 1008:
            case 1009:
            case 1078:
            case 1079:
                // These codes sign with the sign id from extras, and Bundle.getString gives the
                // task null when the key is absent.
                String signID = extras.getString("BUNDLE_KEY_SIGN_ID");
                workThread = new Thread(new SignTask(SignetCoreApiActivity.this, handler, signID));
                workThread.start();
                break;
        }
    }

    /**
     * 输入pin码后提交
     *
     * @param pin
     */
    void submitPin(String pin) {
        // The task is chosen by reqCode: challenge retrieval for 1031, document signing for 1042,
        // offline signing with the extras for 1051, and PinSubmitTask for every other code.
        if (reqCode == 1031) { //如果是指纹加签、获取challenge
            workThread = new Thread(new ChallengePinTask(SignetCoreApiActivity.this, handler, pin));
            workThread.start();
        } else if (reqCode == 1042) {
            workThread = new Thread(new SignDocPinTask(SignetCoreApiActivity.this, pin, handler));
            workThread.start();
        } else if (reqCode == 1051) {
            //离线加签前的pin码验证
            workThread = new Thread(new OfflineSignTask(SignetCoreApiActivity.this, handler, extras, pin));
            workThread.start();
        } else {
            // Only 1078 and 1079 cache the PIN, so a later handleSignPin call for them submits it
            // without a dialog.
            if (reqCode == 1078 || reqCode == 1079) {
                SessionCache.resultMap.put("USER_PIN", pin);
            }
            workThread = new Thread(new PinSubmitTask(SignetCoreApiActivity.this, pin, handler));
            workThread.start();
        }

    }

    private void checkOfflineAddSignCert() {
        //离线加签进入activity时的证书判断
        String signDataAlgo = extras.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
        String signLevel = extras.getString("BUNDLE_KEY_ADD_SIGN_TYPE");
        // The alias follows the algorithm and level, so SM2 with AUTH gives
        // _SM2_OFFLINE_AUTH_CERT. Unlike handleSignPin this tests for AUTH, so any other level
        // maps to the SIGN alias, and an algorithm naming neither RSA nor SM2 leaves the alias
        // empty.
        String certAlias = "";
        //离线加签才有此类型证书
        if (signDataAlgo.contains("RSA")) {
            certAlias = signLevel.equalsIgnoreCase("AUTH") ? "_RSA_OFFLINE_AUTH_CERT" : "_RSA_OFFLINE_SIGN_CERT";
        } else if (signDataAlgo.contains("SM2")) {
            certAlias = signLevel.equalsIgnoreCase("AUTH") ? "_SM2_OFFLINE_AUTH_CERT" : "_SM2_OFFLINE_SIGN_CERT";
        }
        try {
            String certB64 = CoreDataManager.getInstance(SignetCoreApiActivity.this).getValue(msspId, certAlias);
            if (StringUtil.isEmpty(certB64)) {

                //发送异常信息
                throw new SignetException("0x14300001", "\u672c\u5730\u65e0\u8bc1\u4e66");
            }
        } catch (SignetException e) {
            CertFileUtil.sendException(e, handler);
            return;
        }

        // The delayed message fires after 500 ms once the certificate check above passed.
        Handler delayHandle = new FingerIvHandler(this);
        delayHandle.sendEmptyMessageDelayed(0, 500L);
    }

    private void startLocalCertTask() {
        workThread = new Thread(new LocalCertTask(SignetCoreApiActivity.this, handler));
        workThread.start();
    }

    /**
     * 跳转活体检测页面【权限判断】
     */
    final void startLiveCheck() {
        //获取活体检测方式
        String policyJson = AppConfig.readConfig(SignetCoreApiActivity.this, "APP_POLICY" + AppConfig.readConfig(SignetCoreApiActivity.this, "APP_ID"));
        // The action count is the number of semicolon-separated entries: x;y gives 2, and x;y;
        // also gives 2 because split drops trailing empty strings. An empty value, or one without
        // a semicolon, falls back to 3.
        AppPolicy appPolicy = JsonSerializer.fromJson(policyJson, AppPolicy.class);
        //活体检测动作
        if (!StringUtil.isEmpty(appPolicy.getLiveCheckAction()) && appPolicy.getLiveCheckAction().contains(";")) {
            String[] livecheckActionArray = appPolicy.getLiveCheckAction().split(";");
            liveActionNumber = livecheckActionArray.length;//用户进行几次动作的活体检测
        } else {
            liveActionNumber = 3;//用户进行3次动作的活体检测
        }
        //是否进行移动端活体检测
        if (appPolicy.isMobileLiveCheck()) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Mobile live check needs the permission keyed RESULT_STORAGE_PERMISSION. The answer returns under
                // that same request code, and handlePermissionResult then starts the plugin step.
                // Without mobile live check, the policy page loads instead.
                if(ContextCompat.checkSelfPermission(SignetCoreApiActivity.this, SignetConfig.permissionNames.get(ResultCode.RESULT_STORAGE_PERMISSION))
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(SignetCoreApiActivity.this, new String[]{SignetConfig.permissionNames.get(ResultCode.RESULT_STORAGE_PERMISSION)},
                            ResultCode.RESULT_STORAGE_PERMISSION);
                    return;
                }else{
                    startLiveCheckPlugin();
                }
            }else{
                startLiveCheckPlugin();
            }
        } else {
            loadPolicyPage();
        }
    }

    final void startReport() {
        // ReportTask runs on a worker thread and reports through the shared handler like the other
        // tasks.
        workThread = new Thread(new ReportTask(this, handler));
        workThread.start();
    }


    @Override
    @JavascriptInterface
    public void transmit(String bizCode, String jsonData, String jsCallBackName) {
        // Page script calls this on a WebView background thread rather than the main thread.
        // bizCode is not used, and the JSON and callback name go to reqAdapter.
        CertFileUtil.sendToAdapter(reqAdapter, jsonData, jsCallBackName);
    }

    public void checkStoragePermission() {
        // Request code RESULT_STORAGE_PERMISSION is shared with the live-check request. The result handler tells
        // them apart by reqCode: 1050 and 1051 continue here, and anything else starts the live
        // check.
        if (Build.VERSION.SDK_INT >= 23) {
            // With storage granted, only 1050 and 1051 proceed, to LocalCertTask or to the offline
            // certificate check, and any other reqCode returns without action. Below API 23 the
            // same choice runs with no permission check.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SignetCoreApiActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ResultCode.RESULT_STORAGE_PERMISSION);
            }else {
                 if(reqCode == 1050){
                        startLocalCertTask();
                }else if(reqCode == 1051){
                     checkOfflineAddSignCert();
                }
            }
        }else {
             if(reqCode == 1050){
                 startLocalCertTask();
             }else if(reqCode == 1051){
                 checkOfflineAddSignCert();
             }
        }
    }

    void checkCameraAndRun(int posCode) {
        // On API 23 and above, the camera answer returns under request code RESULT_CAMERA_PERMISSION. Older platforms
        // instead try to open the camera. posCode 1009 never arrives here, since runRequest passes
        // 1008 for it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SignetCoreApiActivity.this, new String[]{Manifest.permission.CAMERA},
                        ResultCode.RESULT_CAMERA_PERMISSION);
            } else {
                // posCode picks the plugin: 1012 and 1015 start OCR; 1016, 1008, 1003 and 1081
                // start QR; 1064 starts live check; any other value does nothing.
                if (posCode == 1012 || posCode == 1015) {
                    startOcrApi();
                } else if (posCode == 1016 || posCode == 1008 || posCode == 1003 || posCode == 1081) {
                    startQrApi();
                } else if (posCode == 1064) {
                    startLiveCheckPlugin();
                }
            }
        } else {
            if (isCameraAvailable()) {
                if (posCode == 1012 || posCode == 1015) {
                    startOcrApi();
                } else if (posCode == 1016 || posCode == 1008 || posCode == 1003 || posCode == 1081) {
                    startQrApi();
                } else if (posCode == 1064) {
                    startLiveCheckPlugin();
                }
            } else {
                // Below API 23, a camera that fails to open is reported like a denied permission,
                // with 0x14100001 and the camera permission message.
                showError("0x14100001", SignetConfig.permissionMessages.get(ResultCode.RESULT_CAMERA_PERMISSION));
            }
        }
    }

    /**
     * 再次判断摄像头方法
     * @return
     */
    public boolean isCameraAvailable() {
        // Probes by opening the default camera and writing its own parameters back, so a null
        // camera or any exception means unavailable. The camera is released whenever it opened, so
        // the plugin started next can open it again.
        boolean isCameraAvailable = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            if(camera != null){
                Camera.Parameters mParameters = camera.getParameters();
                camera.setParameters(mParameters);
            }else {
                isCameraAvailable = false;
            }
        }catch (Exception e){
            isCameraAvailable = false;
        }
        if(camera != null){
            try {
                camera.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isCameraAvailable;
    }

    private void handlePermissionResult(int requestCode, String[] permission, int[] grantResults) {
        // Request codes must match those used when asking: RESULT_CAMERA_PERMISSION for the camera, RESULT_PHONE_STATE_PERMISSION for the
        // startup pair, and RESULT_STORAGE_PERMISSION for storage or live check.
        if (requestCode == ResultCode.RESULT_CAMERA_PERMISSION) {
            // Only the first result is read, since the camera request asks for one permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (reqCode == 1012 || reqCode == 1015) {
                    startOcrApi();
                } else if (reqCode == 1016 || reqCode == 1008 || reqCode == 1003 || reqCode == 1009 || reqCode == 1081) {
                    startQrApi();
                } else if (reqCode == 1064) {
                    startLiveCheckPlugin();
                }
            } else {
                // A denied camera permission reports 0x14100001 with the message stored for the
                // camera request code.
                showError("0x14100001", SignetConfig.permissionMessages.get(requestCode));
            }
        } else if (requestCode == ResultCode.RESULT_PHONE_STATE_PERMISSION) {
            // Two results mean both startup permissions were asked, and if both were denied, the
            // phone-state message is reported first. An empty array, which the platform returns
            // when the request is interrupted, matches neither count, so nothing happens.
            if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // When both are granted, the startup path resumes at checkDeviceAndStart,
                    // exactly as when nothing was missing.
                    checkDeviceAndStart();
                } else {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        showError("0x14100001", SignetConfig.permissionMessages.get(ResultCode.RESULT_PHONE_STATE_PERMISSION));
                    } else {
                        showError("0x14100001", SignetConfig.permissionMessages.get(ResultCode.RESULT_STORAGE_PERMISSION));
                    }
                }
            } else if (grantResults.length == 1) {
                // With one result, permission[0] names the single permission asked, and that picks
                // the message for a denial.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkDeviceAndStart();
                } else {
                    if (permission[0].equalsIgnoreCase(SignetConfig.permissionNames.get(ResultCode.RESULT_PHONE_STATE_PERMISSION))) {
                        showError("0x14100001", SignetConfig.permissionMessages.get(ResultCode.RESULT_PHONE_STATE_PERMISSION));
                    } else {
                        showError("0x14100001", SignetConfig.permissionMessages.get(ResultCode.RESULT_STORAGE_PERMISSION));
                    }
                }
            }
        } else if (requestCode == ResultCode.RESULT_STORAGE_PERMISSION) {
            // A denial reports 0x14100001 with the message stored for this request code, whichever
            // purpose triggered the request.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (reqCode == 1050) {
                    startLocalCertTask();
                } else if (reqCode == 1051) {
                    checkOfflineAddSignCert();
                } else {
                    startLiveCheckPlugin();
                }
            } else {
                showError("0x14100001", SignetConfig.permissionMessages.get(requestCode));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        handlePermissionResult(requestCode, permission, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 跳转活体检测插件
     */
    private void startLiveCheckPlugin() {
        // Only 1064 uses the external plugin, passing the action count, the literal 10 and a
        // LiveCheckResultHandler for its result. Every other code runs ServiceCertTask with the
        // action count on a worker thread.
        if (reqCode == 1064) {
            LiveCheckResultHandler liveCheckResultHandler = new LiveCheckResultHandler(SignetCoreApiActivity.this);
            try {
                // Reflection keeps the plugin optional. A missing class or method, or any failure
                // inside the call, becomes a SignetException sent to the handler.
                Class<?> livecheck = Class.forName("cn.org.bjca.livecheckplugin.LiveCheckApi");
                Object liveCheckApi = livecheck.newInstance();
                Method m = livecheck.getDeclaredMethod("startLiveCheckFrameWorkInvoke", Context.class, int.class, int.class, Handler.class);
                // setAccessible lets the call reach the method even when it is not public.
                m.setAccessible(true);
                m.invoke(liveCheckApi, this, liveActionNumber, 10, liveCheckResultHandler);
            } catch (Exception e) {
                SignetException liveCheckException = new SignetException("暂不支持此功能");
                CertFileUtil.sendException(liveCheckException, handler);
            }
        } else {
            workThread = new Thread(new ServiceCertTask(SignetCoreApiActivity.this, handler, liveActionNumber));
            workThread.start();
        }
    }

    /**
     * 跳转印章相关接口，反射调用
     */
    private void invokeSealApi(String invokeMethod) {
        try {
            DialogHelper.dismiss();
            // The handwriting image is read before the plugin loads, so a failed read lands in the
            // same catch and is reported like an absent plugin.
            final String handWriteImage = CoreDataManager.getInstance(SignetCoreApiActivity.this).getValue(msspId, "_HANDWRITE_IMG");
            CertRequestHandler certRequestHandler = new CertRequestHandler(SignetCoreApiActivity.this);
            Class<?> seal = Class.forName("cn.org.bjca.signet.component.seal.activity.SignetSealApi");
            Object sealApi = seal.newInstance();
            // The method name picks the plugin signature, and any other name does nothing once the
            // instance is created.
            if (invokeMethod.equalsIgnoreCase("useSealFuncInvoke")) {
                Method m = seal.getDeclaredMethod(invokeMethod, Context.class, String.class, Handler.class);
                m.setAccessible(true);
                m.invoke(sealApi, this, handWriteImage, certRequestHandler);
            } else if (invokeMethod.equalsIgnoreCase("useSealPictureFuncInvoke")) {
                Method m = seal.getDeclaredMethod(invokeMethod, Context.class, Handler.class);
                m.setAccessible(true);
                m.invoke(sealApi, this, certRequestHandler);
            }
        } catch (Exception e) {
            SignetException sealException = new SignetException("暂不支持此功能");
            CertFileUtil.sendException(sealException, handler);
        }
    }

    /**
     * 开启二维码识别相关方法，反射调用
     */
    private void startQrApi() {
        try {
            // The plugin must offer useQrFuncInvoke taking a Context and a Handler. Scan results
            // go to QrScanResultHandler, and only failures go to the activity handler.
            QrScanResultHandler qrScanResultHandler = new QrScanResultHandler(SignetCoreApiActivity.this);
            Class<?> qr = Class.forName("cn.org.bjca.signet.component.qr.activity.SignetQrApi");
            Object qrApi = qr.newInstance();
            Method m = qr.getDeclaredMethod("useQrFuncInvoke", Context.class, Handler.class);
            m.setAccessible(true);
            m.invoke(qrApi, this, qrScanResultHandler);
        } catch (Exception e) {
            SignetException qrException = new SignetException("暂不支持此功能");
            CertFileUtil.sendException(qrException, handler);
        }
    }

    /**
     * 开启OCR识别，反射调用
     */
    private void startOcrApi() {
        try {
            OcrResultHandler ocrResultHandler = new OcrResultHandler(SignetCoreApiActivity.this);
            Class<?> ocr = Class.forName("cn.org.bjca.signet.component.ocr.activity.SignetOcrApi");
            Object ocrApi = ocr.newInstance();
            Method m = ocr.getDeclaredMethod("useOcrFuncInvoke", Context.class, int.class, PicAnalysisMode.class, Handler.class);
            m.setAccessible(true);
            // The plugin receives this activity, the literal 3, take-picture mode and
            // OcrResultHandler, which receives the recognition result.
            m.invoke(ocrApi, this, 3, PicAnalysisMode.MODE_TAKE, ocrResultHandler);
        } catch (Exception e) {
            SignetException ocrException = new SignetException("暂不支持此功能");
            CertFileUtil.sendException(ocrException, handler);
        }
    }

    //异常消息框/成功返回H5提示
    final void showError(String errorCode, String retMsg) {
        // Carries success too, as with code 0x00000000. The code and message are put into
        // resultMap and result 2110 is sent, so the handler reads them from there.
        SessionCache.resultMap.put("ERR_CODE", errorCode);
        SessionCache.resultMap.put("ERR_MSG", retMsg);
        CertFileUtil.sendResult(2110, null, handler);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into result 2115 for the handler, so the activity does not
        // close on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            CertFileUtil.sendResult(2115, null, handler);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Activity退出时的动画效果
     */
    @Override
    protected void onPause() {
        // Zero for both animations removes the transition when the activity leaves the screen.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * Activity停止时销毁对话框
     */
    @Override
    protected void onStop() {
        DialogHelper.dismiss();
        super.onStop();
    }

}
