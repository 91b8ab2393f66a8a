package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.CertFileUtil;

/**
 * 上传活体检测结果（m2/uploadliveimageEncrypt）
 */
public class LiveCheckResultTask implements Runnable {

    private Context context;
    private String serviceCert;
    private Handler handler;

    public LiveCheckResultTask(Context context, String serviceCert, Handler handler) {
        this.context = context;
        this.serviceCert = serviceCert;
        this.handler = handler;
    }

    @Override
    public void run() {
        CertFileUtil.sendError(new SignetException("暂不支持此功能"), handler);
    }
}
