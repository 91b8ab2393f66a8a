/*
 * Entry points for the seal plugin: a handwriting pad or a picture chosen from the gallery, both
 * ending in a Base64 PNG sent to the caller's Handler. png is shared with SealPadActivity so both
 * paths produce the same format.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import cn.org.bjca.signet.component.core.activity.PictureActivity;

import java.io.ByteArrayOutputStream;

/**
 * 签章插件（核心按类名反射调用）：手写板（SealPadActivity）或相册里的图片，以 PNG 的 Base64 交回（what 1）；
 * 取消 what -2，读不出的图片 what -1
 */
public class SignetSealApi {

    public void useSealFuncInvoke(Context context, String handwriteImg, Handler handler) {
        // Must be stored before the activity starts, because SealPadActivity reads it when a
        // button is pressed.
        SealPadActivity.handler = handler;
        context.startActivity(new Intent(context, SealPadActivity.class));
    }

    public void useSealPictureFuncInvoke(Context context, final Handler handler) {
        PictureActivity.take(context, Intent.ACTION_PICK, new PictureActivity.PictureListener() {
            public void onPicture(byte[] picture) {
                Bitmap image = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
                // A null picture means cancel and is checked before the decode result, because
                // image is also null then.
                if (picture == null) {
                    handler.obtainMessage(-2, "用户取消操作").sendToTarget();
                } else if (image == null) {
                    handler.obtainMessage(-1, "异常:无法读取图片").sendToTarget();
                } else {
                    handler.obtainMessage(1, png(image)).sendToTarget();
                }
            }
        });
    }

    static String png(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; the image is re-encoded whatever its
        // source format.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
