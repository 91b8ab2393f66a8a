package cn.org.bjca.wcert.ywq.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级：带进度下载安装包，完成后打开安装界面
 */
public class UpgradeManger {

    private final Activity mActivity;
    private final String mUrl;
    private ProgressDialog mDialog;

    public UpgradeManger(Activity activity, String url) {
        mActivity = activity;
        mUrl = url;
    }

    public void showDownloadDialog() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setTitle("正在下载");
        mDialog.setCancelable(false);
        mDialog.setMax(100);
        mDialog.show();
        new Thread(this::download).start();
    }

    private void download() {
        File apk = new File(mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir()
                : mActivity.getCacheDir(), "ywq.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    mActivity.runOnUiThread(() -> mDialog.setProgress(progress));
                }
            }
            mActivity.runOnUiThread(() -> {
                mDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            });
        } catch (Exception e) {
            mActivity.runOnUiThread(() -> {
                mDialog.dismiss();
                Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
