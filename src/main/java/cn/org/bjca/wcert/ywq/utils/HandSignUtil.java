/*
 * Turns a photo of a handwritten signature into a transparent-background PNG.
 * getHandSignBitmapByImagePath decodes the image, clears light or transparent pixels, makes ink
 * pixels opaque and crops to the ink's bounding box. getHandSignPathByBitmap writes the bitmap to
 * the cache, and getHandSignByImagePath chains the two steps, passing null through at either
 * stage.
 */
package cn.org.bjca.wcert.ywq.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名照片处理：浅色背景变透明，笔迹保留（不透明），裁到笔迹范围，保存为PNG。
 */
public class HandSignUtil {

    /** 亮度高于此值视为纸面背景 */
    private static final int BACKGROUND_LUMINANCE = 160;

    public static Bitmap getHandSignBitmapByImagePath(String path) {
        Bitmap src = BitmapFactory.decodeFile(Uri.parse(path).getPath());
        if (src == null) {
            return null;
        }
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bounds start as empty sentinels: left and top at the far edge, right and bottom at
        // -1. The first ink pixel sets all four.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                // Weighted luminance whose weights sum to 1000. White (255,255,255) gives 255 and
                // is cleared, black gives 0, and mid-gray 128 gives 128, which is at most 160 and
                // so is kept.
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // Pixels with alpha below 128 count as background whatever their colour.
                if (Color.alpha(c) < 128 || luminance > BACKGROUND_LUMINANCE) {
                    pixels[y * width + x] = Color.TRANSPARENT;
                } else {
                    // Forces alpha to 255, so faint ink becomes fully opaque.
                    pixels[y * width + x] = c | 0xFF000000;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        Bitmap sign = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // With no ink pixel found, the full-size, fully transparent bitmap is returned uncropped.
        if (right < 0) {
            return sign;
        }
        // The box is inclusive. For example, ink from left 10 to right 19 gives a crop width of 19
        // - 10 + 1 = 10.
        return Bitmap.createBitmap(sign, left, top, right - left + 1, bottom - top + 1);
    }

    public static String getHandSignPathByBitmap(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The timestamp in the name keeps earlier files from being overwritten. Files are never
        // deleted here.
        File file = new File(activity.getCacheDir(), "handSign_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure returns null instead of throwing.
            return null;
        }
        return Uri.fromFile(file).toString();
    }

    public static String getHandSignByImagePath(Activity activity, String path) {
        return getHandSignPathByBitmap(activity, getHandSignBitmapByImagePath(path));
    }
}
