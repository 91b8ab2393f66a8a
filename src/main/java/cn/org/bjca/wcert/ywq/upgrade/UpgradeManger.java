/*
 * Downloads an upgrade package while showing progress and then opens the system installer on it.
 * showDownloadDialog shows a non-cancelable dialog on the calling thread and starts a worker
 * thread. download streams into the cache file and sends each progress update and the final step
 * back to the UI thread. mDialog is shared by both threads, so showDownloadDialog must run before
 * download, which its order guarantees.
 */
package cn.org.bjca.wcert.ywq.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级：带进度下载安装包到应用缓存目录，完成后通过FileProvider打开安装界面；下载失败时在对话框中提示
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
        // Must be called on the UI thread, because it creates and shows the dialog directly.
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setTitle("应用升级");
        mDialog.setMessage("正在下载");
        mDialog.setCancelable(false);
        mDialog.setMax(100);
        mDialog.show();
        // The network and file I/O run off the UI thread. Android forbids network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        // Fixed file name, so every download overwrites the previous package in the cache
        // directory.
        File apk = new File(mActivity.getCacheDir(), "ywq.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Any status other than 200 becomes an IOException and is reported through the catch
            // below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the length is unknown. The progress bar then stays
            // at 0 for the whole download.
            int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // The long arithmetic avoids int overflow. Example: done 4096 and total 8192
                    // give 4096*100/8192 = 50.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts one UI update per 8 KB chunk. Progress is captured in a final local,
                    // so each update shows its own value.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.setProgress(progress);
                        }
                    });
                }
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    // The authority must match a FileProvider declared in the manifest with this
                    // suffix, or getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI. NEW_TASK lets it
                    // start as a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mActivity.startActivity(intent);
                }
            });
        } catch (final Exception e) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.setMessage("下载失败：" + e.getMessage());
                    mDialog.setCancelable(true);
                }
            });
        }
    }
}
