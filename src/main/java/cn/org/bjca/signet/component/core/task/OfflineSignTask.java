package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

/**
 * 离线证书签名
 */
public class OfflineSignTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;
    private String pin;

    public OfflineSignTask(Context context, Handler handler, Bundle args, String pin) {
        this.context = context;
        this.handler = handler;
        this.args = args;
        this.pin = pin;
    }

    @Override
    public void run() {
        CertFileUtil.sendError(new SignetException("暂不支持此功能"), handler);
    }
}
