/*
 * Decodes a QR code from an image file in a single attempt. scanningImage reads the image
 * dimensions first, then loads the image downsampled by a sample size taken from the longer side.
 * It crops the central three quarters, converts them to a luminance buffer with getYUV420sp, and
 * hands that to ZXing's QRCodeReader, returning null when nothing decodes.
 */
package cn.org.bjca.wcert.ywq.utils.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

public class QrCodeUtilv2 {
    private static String TAG = "QrCodeUtil";
    /**
     * QrCodeTask decodes with QrCodeUtil rather than this class, so this starts the multi-attempt
     * QrCodeUtil scan.
     */
    public void startScanImage(String path, Promise promise) {
        new QrCodeTask(path, promise).execute();
    }

    /**
     * 图片扫描 二维码信息
     * @param path     二维码图片的 路径
     */
    public Result scanningImage(String path) {
        // A null or empty path returns null before any file access.
        if(TextUtils.isEmpty(path)){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills outWidth and outHeight without loading
        // pixels; clearing the flag afterwards makes the next decode load the image.
        BitmapFactory.decodeFile(path,options);
        //获取 options 范围
        options.inJustDecodeBounds = false;
        // One sample step per 800 px of the longer side, e.g. 2400 gives 3. Anything under 1600
        // falls to 1 through the floor of 1.
        int w = (int) (options.outWidth / 800f);
        int h = (int) (options.outHeight / 800f);
        int sampleSize = w > h ? w : h;
        sampleSize = sampleSize > 0 ? sampleSize : 1;
        options.inSampleSize = sampleSize;
        Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file is missing or is not an image the platform can decode.
        if (srcBitmap == null) {
            return null;
        }
        int width = srcBitmap.getWidth(),
        height = srcBitmap.getHeight();
        // Keeps the middle 3/4 of each side using integer division: 1000x2000 gives x=125, y=250,
        // 750x1500.
        Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, width / 8, height / 8, width * 3 / 4, height * 3 / 4);
        // getYUV420sp recycles dstBitmap; the lines after this one read only its width and height.
        byte[] data = getYUV420sp(dstBitmap.getWidth(), dstBitmap.getHeight(),  dstBitmap);
        /// 3.解码二维码数据utils
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        //编码类型
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
        QRCodeReader reader = new QRCodeReader();
        Result decode = null;

        /*zxing自带Reader，对处理好的bitmap进行解码*/
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, dstBitmap.getWidth(), dstBitmap.getHeight(), 0,
                0, dstBitmap.getWidth(), dstBitmap.getHeight(), false);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        // Each ZXing failure is logged and leaves decode null, so callers get null rather than an
        // exception.
        try {
            decode = reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            Log.e(TAG, "NotFoundException \n" + e.getLocalizedMessage());
        } catch (ChecksumException e) {
            Log.e(TAG, "ChecksumException");
        } catch (FormatException e) {
            Log.e(TAG, "FormatException");
        }
        return decode;
    }

    /**
     * Same conversion as in QrCodeUtil: a width*height*3/2 buffer with only the luma bytes
     * written, and the bitmap recycled before returning.
     */
    public byte[] getYUV420sp(int inputWidth, int inputHeight, Bitmap scaled) {
        int[] argb = new int[inputWidth * inputHeight];

        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        int byteLength = inputWidth * inputHeight * 3 / 2;
        byte[] yuv = new byte[byteLength];
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);
        scaled.recycle();

        return yuv;
    }

    /**
     * RGB转YUV420sp（只写入Y分量）
     *
     * @param yuv420sp inputWidth * inputHeight * 3 / 2
     * @param argb inputWidth * inputHeight
     */
    private void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        int yIndex = 0;
        int R, G, B, Y, U, V;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                // Alpha is masked off, so only red, green and blue feed the luma.
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // For mid grey (128,128,128): ((220*128+128)>>8)+16 = 126, which fits in a byte
                // without clamping.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));

                index++;
            }
        }
    }
}
