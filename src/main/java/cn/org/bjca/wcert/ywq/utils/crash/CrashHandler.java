/*
 * Process-wide crash hook. init installs the single instance as the default handler and remembers
 * the previous one. On a crash it first writes the exception through LogModel, then passes it on
 * to the previous handler or kills the process.
 */
package cn.org.bjca.wcert.ywq.utils.crash;

import android.content.Context;

import cn.org.bjca.wcert.ywq.model.LogModel;

/**
 * UncaughtException处理类：保存崩溃信息到日志文件，再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance needs no synchronization.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Kept by init but never read in the shown code.
     */
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Guards against init being called twice. Without the check the second call would save
        // this handler as its own default, and uncaughtException would then call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash is written first, while the process is still alive. The previous handler
        // usually ends the process.
        LogModel.getInstance().saveCrashInfoFile(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to delegate to, the process is killed so it does not keep
            // running after the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
