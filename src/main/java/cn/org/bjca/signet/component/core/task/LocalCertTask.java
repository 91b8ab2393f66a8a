package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

/**
 * 申请离线证书（m2/reqlocalcert）
 */
public class LocalCertTask implements Runnable {

    private Context context;
    private Handler handler;

    public LocalCertTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        CertFileUtil.sendError(new SignetException("暂不支持此功能"), handler);
    }
}
