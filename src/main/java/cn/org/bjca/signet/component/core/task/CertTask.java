package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

/**
 * 匿名用户凭授权码注册（m2/regwithauthcode）
 */
public class CertTask implements Runnable {

    private Context context;
    private Handler handler;
    private Bundle args;

    public CertTask(Context context, Handler handler, Bundle args) {
        this.context = context;
        this.handler = handler;
        this.args = args;
    }

    @Override
    public void run() {
        CertFileUtil.sendError(new SignetException("暂不支持此功能"), handler);
    }
}
