/*
 * Performs one signing request for another caller and returns the outcome as an activity result.
 * onCreate first sets the SDK server from the locally stored environment, then reads uniqueId and
 * clientId from the launching URI and, after an 800 ms delay, asks the inner SDK to sign that
 * single id. The JSON callback is parsed into a SignResultBean and written back as status, message
 * and signResult extras. Status "3000" and the back key both produce RESULT_CANCELED. The activity
 * finishes after the callback, or at once when no URI is present.
 */
package cn.org.bjca.wcert.ywq.extend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.InnerSdk;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.Logs;
import cn.org.bjca.sdk.core.v3.inner.InnerInterface;
import cn.org.bjca.sdk.core.values.EnvType;
import cn.org.bjca.wcert.ywq.BaseActivity;
import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wcert.ywq.extend.bean.SignResultBean;
import cn.org.bjca.wcert.ywq.react.ConnectUtil;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class SignExternalActivity extends BaseActivity {

    private String mClientIdApp = "YOUR_CLIENT_ID";
    private String mUniqueId;
    private String mClientId;
    private ArrayList<String> mUniqueIds;
    private ArrayList mFailureUniqueIds;
    private final String UNIQUE_ID_SPLIT_CHAR = ";";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_external);
        // The list must exist before getDataFromIntent adds the id to it.
        mUniqueIds = new ArrayList<>();
        // initValues runs first so the server URL is set before the signing call is queued.
        initValues();
        getDataFromIntent();

    }

    /**
     * 从intent中拿数据
     */
    private void getDataFromIntent(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without a URI there is nothing to sign; finishing without setResult leaves the caller
        // with RESULT_CANCELED and no data.
        if (uri == null) {
            finish();
            return;
        }
        // A missing query parameter yields null, and that null is still added as the single id.
        mUniqueId = uri.getQueryParameter("uniqueId");
        mClientId = uri.getQueryParameter("clientId");
        mUniqueIds.add(mUniqueId);
        // The Handler binds to the main looper, since onCreate runs there, so the SDK call starts
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InnerInterface innerInterface = InnerSdk.get();
                innerInterface.signWithFirmId(
                        SignExternalActivity.this,
                        mClientIdApp,
                        mClientId,
                        mUniqueIds,
                        new YWXListener() {
                            @Override
                            public void callback(String result) {
                                SignExternalActivity.this.signBack(result);
                            }
                        }
                );

            }
        }, 800);
    }

    /**
     * 签名结果返回
     */
    public void signBack(String result){
        SignResultBean signResultBean = new Gson().fromJson(result, SignResultBean.class);
        Intent data = new Intent();
        data.putExtra("status", signResultBean.getStatus());
        data.putExtra("message", signResultBean.getMessage());
        // "3000" is the status signCancel writes; in that case the extras set above are discarded
        // and the cancel result replaces them.
        if(TextUtils.equals(signResultBean.getStatus(), "3000")){

            signCancel();
        }else {
            // The whole bean is re-serialized, so the caller gets every parsed field, not only
            // status and message.
            data.putExtra("signResult", signResultBean.toJson());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This only sets the cancel result; the super call then runs the default back
            // handling.
            signCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 签名取消
     */
    public void signCancel(){
        Intent data = new Intent();
        data.putExtra("status", "3000");
        data.putExtra("message", getString(R.string.operate_cancel));
        setResult(RESULT_CANCELED, data);
    }

    /**
     * 根据本地存储的环境设置服务器地址
     */
    public void initValues(){
        WritableArray keys = new WritableNativeArray();

        keys.pushString("url");
        // Despite its key name, the stored "url" value is read as an integer ordinal of EnvType,
        // not as a URL.
        Map<String, Object> map = ConnectUtil.getInstance().getValueFromSqlite(keys);
        int envTypeValue = EnvType.PUBLIC.ordinal();
        try {
            // String.valueOf turns a missing value into the text "null", which fails to parse like
            // any other non-number, leaving the PUBLIC ordinal.
            envTypeValue = Integer.parseInt(String.valueOf(map.get("url")));
        } catch (NumberFormatException e) {
            Logs.e(e);
        }
        Log.e("TAG", "keyUrl = " + (map.get("url") != null ? map.get("url").toString() : null));
        EnvType envType = EnvType.PUBLIC;
        // Out-of-range ordinals also fall back to PUBLIC: a stored "1" picks EnvType.values()[1],
        // while "-1" or "abc" gives PUBLIC.
        if (envTypeValue >= 0 && envTypeValue < EnvType.values().length) {
            envType = EnvType.values()[envTypeValue];
        }
        BJCASDK.getInstance().setServerUrl(envType);
    }
}
