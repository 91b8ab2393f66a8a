/*
 * take stores the listener in a static field and starts this activity with the camera or gallery
 * action. onCreate launches the matching system intent once. onActivityResult reads either the
 * chosen content or the camera file into bytes, finishes, and then calls the listener. Only one
 * request can be pending at a time, because a second take replaces the listener.
 */
package cn.org.bjca.signet.component.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 插件取图的界面：打开系统相机（MediaStore.ACTION_IMAGE_CAPTURE，照片写入缓存目录，经应用的 FileProvider 交给相机）
 * 或相册（Intent.ACTION_PICK），把照片的字节交给 PictureListener；取消时交 null，读不到的照片交空数组
 */
public class PictureActivity extends Activity {

    public interface PictureListener {
        void onPicture(byte[] picture);
    }

    private static PictureListener listener;
    /**
     * A fixed cache file that the camera writes into; it is rebuilt in every onCreate so a
     * recreated activity still finds it.
     */
    private File file;

    public static void take(Context context, String action, PictureListener pictureListener) {
        listener = pictureListener;
        context.startActivity(new Intent(context, PictureActivity.class).setAction(action));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = new File(getCacheDir(), "signet_picture.jpg");
        // After recreation the system request is already running, so it is not started again and
        // the file is kept.
        if (savedInstanceState != null) return;
        // Removes any earlier photo, so a camera that returns OK without writing gives an empty
        // array rather than an old picture.
        file.delete();
        Intent intent;
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            // The authority is the package name plus ".fileprovider". The write grant lets the
            // camera app write to that content URI.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The request code is not checked in onActivityResult, because only this one request is
        // ever started.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        byte[] picture = null;
        if (resultCode == RESULT_OK) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // Gallery results carry a content URI. A camera result with no URI falls back to
                // the cache file.
                InputStream in = data != null && data.getData() != null ? getContentResolver().openInputStream(data.getData()) : new FileInputStream(file);
                byte[] buffer = new byte[8192];
                // The loop stops at the end of the stream (-1); read returns 0 only for an empty
                // buffer, which this one never is.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            } catch (IOException e) {
                // Partial data is dropped, so the listener gets an empty array rather than a
                // truncated picture.
                bytes.reset();
            }
            picture = bytes.toByteArray();
        }
        finish();
        listener.onPicture(picture);
    }
}
