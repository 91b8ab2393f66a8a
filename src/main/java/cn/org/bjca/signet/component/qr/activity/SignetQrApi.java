/*
 * Repeats camera capture until a QR code is read or the user cancels, reporting the text or the
 * cancel code to the caller's Handler. decode turns the photo bytes into a pixel array and tries
 * zxing's QRCodeReader twice, first with normal detection and then treating the whole image as the
 * code.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;

import cn.org.bjca.signet.component.core.activity.PictureActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码插件（核心按类名反射调用）：用相机拍照，zxing 识别。识别出的文本以 what 1 交回；取消以 what -1、
 * obj 0x11000001 交回；照片里没有二维码时继续扫描（再次拍照）
 */
public class SignetQrApi {

    public void useQrFuncInvoke(final Context context, final Handler handler) {
        PictureActivity.take(context, MediaStore.ACTION_IMAGE_CAPTURE, new PictureActivity.PictureListener() {
            public void onPicture(byte[] picture) {
                if (picture == null) {
                    handler.obtainMessage(-1, "0x11000001").sendToTarget();
                    return;
                }
                String text = decode(picture);
                if (text == null) {
                    // Starts a new capture from inside the callback; there is no retry limit, so
                    // only a readable code or a cancel ends the loop.
                    useQrFuncInvoke(context, handler);
                } else {
                    handler.obtainMessage(1, text).sendToTarget();
                }
            }
        });
    }

    private static String decode(byte[] picture) {
        // Bytes that are not a decodable image also return null, which triggers another capture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (bitmap == null) return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // ARGB pixels, row by row, as RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The detector misses some clean codes (a screen, a print): those are read again as the picture's only content.
        for (boolean pure : new boolean[]{false, true}) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // Byte-mode content is read as UTF-8 instead of being guessed.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            if (pure) hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                // Each attempt uses a new reader and binarizer; the first that succeeds returns at
                // once and skips the pure attempt.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
            } catch (ReaderException e) {
                // the next way, or no code
            }
        }
        return null;
    }
}
