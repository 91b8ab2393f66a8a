package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

/**
 * 按姓名与证件号找回用户并重新下证（m2/regwithuseraccount）
 */
public class GenCertTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public GenCertTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
    }

    @Override
    public void run() {
        CertFileUtil.sendError(new SignetException("暂不支持此功能"), handler);
    }
}
