/*
 * Shows a fingerprint prompt dialog and reports one outcome through FingerprintCallback. show()
 * opens the window and starts authentication. The framework callbacks then either report success,
 * count failures and hint messages toward a limit, or report an error. Counted failures below the
 * limit go through MyHandler to reveal the PIN button and replay the shake animation, and reaching
 * the limit reports failure. Every outcome path calls the callback and then clears it, and
 * dismiss() cancels the signal and releases the handler, both of which are created only in the
 * constructor.
 */
package cn.org.bjca.wcert.ywq.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import cn.org.bjca.wcert.ywq.R;
import cn.org.bjca.wcert.ywq.listener.FingerprintCallback;
import cn.org.bjca.wcert.ywq.model.FingerprintModel;

import java.lang.ref.WeakReference;

/**
 * 指纹认证弹框
 */
public class FingerprintDialog extends Dialog {

    private ImageView mIvFinger;
    private Button mBtnCancel, mBtnCancelFingerprint;
    private TextView mTvTitle, mTvContent;

    private FingerprintModel mFingerprintModel;
    private FingerprintManagerCompat mFingerprintManager;
    /**
     * Created once in the constructor and set to null by dismiss(), cancel() or
     * cancelFingerprint(); a null or already cancelled signal tells the cancel paths that the scan
     * is over.
     */
    private CancellationSignal mSignal;

    /**
     * Set only by the two-argument constructor; each outcome path calls it and then sets it to
     * null, so later events cannot report a second outcome.
     */
    private FingerprintCallback mFingerprintCallback;
    //准许验证指纹失败的最大次数
    private final int FAILURE_UPPER_LIMIT = 3;
    //验证指纹失败次数
    private int mFailureTime = 0;

    /**
     * Message code posted to mHandler when a counted failure is still below the limit.
     */
    public final int CODE_FAILURE = 222;
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private MyHandler mHandler;

    public FingerprintDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.mContext = context;
        // The handler keeps only a weak reference back to this dialog.
        mHandler = new MyHandler(this);
        mFingerprintManager = FingerprintManagerCompat.from(mContext);
        mSignal = new CancellationSignal();
    }

    public FingerprintDialog(Context context,FingerprintCallback callback) {
        this(context);
        mFingerprintCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fingerprint);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mIvFinger = findViewById(R.id.id_fingerprint_iv_finger);
        mBtnCancel = findViewById(R.id.id_fingerprint_btn_cancel);
        mBtnCancelFingerprint = findViewById(R.id.id_fingerprint_btn_cancel_fingerprint);
        mTvTitle = findViewById(R.id.id_fingerprint_tv_title);
        mTvContent = findViewById(R.id.id_fingerprint_tv_content);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        mBtnCancelFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFingerprint();
            }
        });

        //设置Dialog宽度
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        //宽度为屏幕的80%
        lp.width = (int) (display.getWidth() * 0.8);
        // For a 1080-pixel-wide display, 1080 * 0.8 gives a width of 864 before the attributes are
        // applied.
        dialogWindow.setAttributes(lp);
    }

    /*
     * 显示弹框
     * 判断是否支持指纹识别
     * 验证指纹
     */
    @Override
    public void show() {
        super.show();
        // Authentication starts only after the window is shown, so onCreate() and initView() have
        // already bound the views that failure handling updates.
        authenticate();
    }

    public void authenticate(){
        isHardwareDetected();
        hasEnrolledFingerprints();
        // A null crypto object and zero flags run a plain fingerprint match; mSignal lets cancel()
        // and dismiss() stop the scan.
        mFingerprintManager.authenticate(null, 0, mSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            //识别过程中发生错误时调用
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Errors skip the counter and report failure at once, with the framework's id and
                // text.
                failureVerifyFingerprint(errMsgId, errString.toString());
            }
            //识别过程中出现提示信息时调用，按失败计数
            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                checkFailureTime(helpMsgId, helpString.toString());
            }
            //指纹匹配成功时调用
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (mFingerprintCallback != null) {
                    mFingerprintCallback.success();
                    mFingerprintCallback = null;
                }
                dismiss();
                mFailureTime = 0;
            }
            //指纹未能匹配时调用
            @Override
            public void onAuthenticationFailed() {
                // A mismatch has no framework id, so -1 and the text "failure" are passed on; they
                // reach the callback only if this is the third counted event.
                checkFailureTime(-1, "failure");
            }
        }, null);
    }


    //检查设备是否支持指纹识别
    public boolean isHardwareDetected(){
        return mFingerprintManager.isHardwareDetected();
    }
    //设备是否有录入的指纹
    public boolean hasEnrolledFingerprints(){
        return mFingerprintManager.hasEnrolledFingerprints();
    }

    private void failureVerifyFingerprint(int errMsgId, String errorString){
        if(mFingerprintCallback != null) {
            mFingerprintCallback.failure(errMsgId, errorString);
            mFingerprintCallback = null;
        }
        dismiss();
    }

    /**
     * With a limit of 3, the first and second counted events post CODE_FAILURE to show the retry
     * UI. The third reports failure with that event's id and text. Help events and mismatches
     * share this one counter.
     */
    private void checkFailureTime(int errMsgId, String errorString){
        mFailureTime++;
        if (mFailureTime >= FAILURE_UPPER_LIMIT){
            failureVerifyFingerprint(errMsgId, errorString);
        }else {
            // mHandler is null after dismiss(), so late events skip the UI update.
            if(mHandler != null)mHandler.sendEmptyMessage(CODE_FAILURE);
        }
    }
    /*
     * 关闭弹框重置参数等 参数不为空则取消指纹识别
     * 以及销毁 Handler
     */
    @Override
    public void dismiss() {
        // Cancelling the signal ends the scan. Removing queued messages keeps a pending
        // showFailureButton() from touching the closed dialog.
        mFailureTime = 0;
        if (mSignal != null){
            mSignal.cancel();
            mSignal = null;
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.dismiss();
    }

    /*
     * 取消弹框
     * 取消指纹识别并回调取消
     */
    @Override
    public void cancel(){
        // Only the first cancel of a live scan calls the cancel callback; after dismiss() the
        // signal is null, so a second call only dismisses again.
        if (mSignal != null && !mSignal.isCanceled()) {
            mSignal.cancel();
            if (mFingerprintCallback != null) {
                mFingerprintCallback.cancel();
                mFingerprintCallback = null;
            }
            mSignal = null;
            mFailureTime = 0;
        }
        dismiss();
    }

    /*
     * 取消指纹验证
     * 回调改用PIN码签名
     */
    public void cancelFingerprint() {
        // Uses the same guard and clean-up as cancel(); only the callback method differs.
        if (mSignal != null && !mSignal.isCanceled()) {
            mSignal.cancel();
            if (mFingerprintCallback != null) {
                mFingerprintCallback.signByPin();
                mFingerprintCallback = null;
            }
            mSignal = null;
            mFailureTime = 0;
        }
        dismiss();
    }

    public void showFailureButton(){
        // Reveals the button that leads to cancelFingerprint() and retitles the dialog before the
        // shake animation.
        mBtnCancelFingerprint.setVisibility(View.VISIBLE);
        mTvTitle.setText("再试一次");
        showFailureAnimation();
    }

    public void showFailureAnimation(){
        // One loaded Animation is started on both the title and the finger image.
        Animation failureAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fingerprint_animation);
        mTvTitle.startAnimation(failureAnimation);
        mIvFinger.startAnimation(failureAnimation);
    }

    /*
     * Handler
     */
    public class MyHandler extends Handler {
        private WeakReference<FingerprintDialog> mRef;
        public MyHandler(FingerprintDialog dialog){
            mRef = new WeakReference<>(dialog);
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages other than CODE_FAILURE are ignored, and nothing happens if the dialog has
            // already been collected.
            if (msg.what == CODE_FAILURE){
                if(mRef != null && mRef.get() != null)mRef.get().showFailureButton();
            }
        }
    }
}
