/*
 * Starts the live-check plugin through reflection on the UI thread and wires its result to a
 * LiveCheckHandler.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

import java.lang.reflect.Method;

class LiveCheckLauncher implements Runnable {
    /**
     * Supplies the context, action number and handler used to start the plugin and report
     * failures.
     */
    final ServiceCertTask task;
    final String cert;

    LiveCheckLauncher(ServiceCertTask task, String cert) {
        this.task = task;
        this.cert = cert;
    }

    @Override
    public void run() {

        // Created inside run, which executes on the UI thread, so the handler is bound to the main
        // looper and receives the plugin's result there.
        LiveCheckHandler liveCheckHandler = new LiveCheckHandler(this);

        try {

            // The plugin class is looked up by name at run time. If the class, its no-arg
            // constructor or the method is missing, or the call throws, the catch reports a
            // not-supported error.
            Class<?> liveCheckClass = Class.forName("cn.org.bjca.livecheckplugin.LiveCheckApi");

            Object instance = liveCheckClass.newInstance();

            Method method = liveCheckClass.getDeclaredMethod("startLiveCheckFrameWorkInvoke", Context.class,
                    int.class, int.class, Handler.class);

            // The method may be non-public, so access checks are turned off before the call.
            method.setAccessible(true);

            // Passes the task's action number, the fixed value 10, and the handler that receives the
            // result.
            method.invoke(instance, task.context, task.actionNumber, 10, liveCheckHandler);

        } catch (Exception e) {
            CertFileUtil.sendError(new SignetException("暂不支持此功能"), task.handler);
        }
    }
}
