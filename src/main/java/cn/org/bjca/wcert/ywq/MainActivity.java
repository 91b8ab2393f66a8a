/*
 * Hosts the React Native root component and adds native behaviour around it: the content view is
 * resized to the visible area when the keyboard opens, and the IM SDK is told whether the app is
 * in the foreground. It also offers helpers for loading dialogs, keeping the screen on,
 * notification and battery prompts, and switching language. Methods that touch the window post
 * their work through runOnUiThread, so they can be called from other threads. The chosen language
 * is saved in DataStorageModel and read back in attachBaseContext when the activity is recreated,
 * and finishing this activity also ends the process.
 */
package cn.org.bjca.wcert.ywq;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import cn.org.bjca.wcert.ywq.model.DataStorageModel;
import cn.org.bjca.wcert.ywq.model.LogModel;
import cn.org.bjca.wcert.ywq.utils.LanguageContextWrapper;
import cn.org.bjca.wcert.ywq.utils.permission.PermissionsChecker;
import cn.org.bjca.wcert.ywq.widget.LoadingDialog;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

public class MainActivity extends ReactActivity {

    /*
     * flag for keep screen on
     * */
    private boolean isScreenKeepOn = false;
    /**
     * Root content view and its layout params, plus the last visible-frame bottom, which
     * possiblyResizeChildOfContent uses to skip layouts that change nothing.
     */
    private View viewContent;
    private ViewGroup.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must equal the name the JavaScript side registers its root component under, or nothing
        // is rendered.
        return "yiwangxin";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                // The root view is a gesture-handler root view, so the gesture handler library
                // receives touches for the whole React tree.
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 调整软键盘挡住EditText的布局问题
        viewContent = this.findViewById(android.R.id.content);
        if (viewContent != null) {
            // Global layout fires on every layout pass, including when the keyboard shows or
            // hides, so the content height follows the visible area.
            viewContent.getViewTreeObserver()
                    .addOnGlobalLayoutListener(() -> possiblyResizeChildOfContent());
            frameLayoutParams = viewContent.getLayoutParams();
        }

        //创建通知渠道
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from API 26 on; the IM channel is created with
            // default importance.
            createNotificationChannel("IM", "即时通讯", NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private void possiblyResizeChildOfContent() {
        // 获取屏幕的可视区域
        Rect r = new Rect();
        // r.bottom is the lower edge of the visible window area, which moves up when the keyboard
        // opens.
        viewContent.getWindowVisibleDisplayFrame(r);

        int usableHeightNow = r.bottom;
        // Example: bottom is 2000 with no keyboard and 1200 with it; the height becomes 1200 and
        // so does the stored value, so the layout pass that requestLayout triggers sees no change
        // and stops there. The stored value starts at 0, so the first layout always sets the
        // height.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            // 重新设置高度来影响view
            viewContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 应用状态变为前台
        V2TIMManager.getOfflinePushManager().doForeground(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d("=====>", "应用状态变为前台，停止接收推送消息");
            }

            @Override
            public void onError(int code, String desc) {
                Log.d("=====>", "应用状态变为前台，失败。" + desc);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 应用状态变为后台
        V2TIMManager.getOfflinePushManager().doBackground(0, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d("=====>", "应用状态变为后台，开始接收推送消息");
            }

            @Override
            public void onError(int code, String desc) {
                Log.d("=====>", "应用状态变为后台，失败。" + desc);
            }
        });
    }

    /*
     * 显示等待对话框
     * */
    public void showLoading() {
        // Posted to the UI thread because the dialog must be shown from it, while callers may run
        // on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.showProgress(MainActivity.this, "请稍候...", true);
            }
        });
    }

    /*
     * 停止等待对话框
     * */
    public void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissprogress();
            }
        });
    }

    /*
     * 设置常亮
     * */
    public void setScreenKeepOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag keeps the screen on only while this window is visible; isScreenKeepOn
                // mirrors whether it is set.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                isScreenKeepOn = true;
            }
        });
    }

    /*
     * 取消常亮
     * */
    public void cancelScreenKeepOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                isScreenKeepOn = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The shared loading dialog is removed before the activity is torn down, since it was
        // shown with this activity as its context.
        LoadingDialog.removeDialog();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so log files are checked each time the activity becomes visible
        // again.
        LogModel.getInstance().checkLogFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void checkNotifyPermission() {
        if (!PermissionsChecker.isNotificationEnabled(this)) {
            // setCancelable(false) means back presses and outside taps do not close the dialog;
            // only its two buttons do, and the positive one opens notification settings through
            // PermissionsChecker.
            new AlertDialog.Builder(this).setMessage("请开启通知以获得最新的消息。")
                    .setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionsChecker.startNotificationActivity(MainActivity.this);
                        }
                    }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).create().show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Killing the process after finish ends the whole app, including static state such as
        // MainApplication's fields, so the next launch starts again from Application.onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void ignoreBatteryOptimization() {
        // The exemption check exists from API 23 on; the system prompt opens only when the app is
        // not yet exempt, and any exception thrown on the way is logged.
        if (Build.VERSION.SDK_INT >= 23) {//6.0才用
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());

                if (!isIgnoring) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("ex", e.getMessage());
            }
        }

    }

    private boolean checkAlwaysDestroyActivity() {
        // Settings.Global exists from API 17; the method returns true, after showing a dialog that
        // points to developer options, only when "Don't keep activities" is switched on.
        if (Build.VERSION.SDK_INT > 16) {
            int alwaysFinish = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            if (alwaysFinish == 1) {
                new AlertDialog.Builder(this).setMessage("由于您已开启'不保留活动',导致应用主要功能无法使用。我们请您务必点击左下方'设置'按钮,在'开发者选项'中关闭'不保留活动'功能.").setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    }
                }).setCancelable(false).create().show();

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void setLanguage(String lang) {
        String language = "zh";
        // Any value other than "en", including null, is stored as "zh".
        if (TextUtils.equals(lang, "en"))
            language = "en";
        else
            language = "zh";
        Log.w("language", "language = " + language);

        // Saved before recreate, so the new instance reads the new value in attachBaseContext.
        DataStorageModel.getInstance().save("language", language);

        // 重新设置语言后，重启页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recreate();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; DataStorageModel is initialised in MainApplication.onCreate, which
        // finishes before any activity is created. When nothing has been saved, the empty default
        // is passed to LanguageContextWrapper unchanged.
        String language = DataStorageModel.getInstance().get("language", "");
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, language));
    }

}
