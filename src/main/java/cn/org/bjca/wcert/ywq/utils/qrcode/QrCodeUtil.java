/*
 * Decodes a QR code from an image file by trying up to six differently prepared bitmaps until
 * ZXing accepts one. scanningImage builds the candidates from the path in this order: scaled whole
 * image, its 90-degree rotation, a 75% crop, its rotation, a centered 50% crop, and its rotation.
 * It moves to the next only when decoding the previous one throws. Each candidate becomes a
 * luminance-only buffer through getYUV420sp, is binarized by HybridBinarizer and is read by
 * QRCodeReader restricted to QR codes. startScanImage runs the same scan asynchronously through
 * QrCodeTask.
 */
package cn.org.bjca.wcert.ywq.utils.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.wcert.ywq.utils.BitmapUtil;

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

import java.io.File;
import java.util.Hashtable;

public class QrCodeUtil {
    /**
     * Upper bound in pixels on the height of the whole-image and 75%-crop candidates; taller
     * images are scaled down to it.
     */
    private static final float mMaxHeight = 500;
    private static String TAG = "QrCodeUtil";
    /**
     * Returns at once; the decode result reaches the caller only through the promise that
     * QrCodeTask resolves.
     */
    public void startScanImage(String path, Promise promise) {
        new QrCodeTask(path, promise).execute();
    }

    /**
     * Appends a tab after each value and writes them all as one warning log line.
     */
    private void log(String... objs) {
        StringBuffer buffer = new StringBuffer();
        for(String obj : objs) {
            buffer.append(obj);
            buffer.append("\t");
        }
        Log.w(TAG, "log values = " + buffer.toString());
    }
    /**
     * 图片扫描 二维码信息
     * @param path     二维码图片的 路径
     */
    public Result scanningImage(String path) {
        File file = new File(path);
        Log.w(TAG, "file exists = " + file.exists() + "\t fileSize = " + file.length() + "\t path = " + path);

        // If the file cannot be decoded into a bitmap this is null, decodeByBitmap returns null
        // without throwing, and the method returns null without trying any other candidate.
        Bitmap bitmap1 = getBitmapByFileV3(path);
        Result result = null;
        try {
            result = decodeByBitmap(bitmap1);
        } catch(Exception e) {
            log("bitmap1", e.getMessage());
            // Each fallback reads and decodes the file again from disk, because decoding recycles
            // the bitmap it was given.
            Bitmap bitmap2 = getBitmapRotateByFile(path);
            try {
                result = decodeByBitmap(bitmap2);
            } catch(Exception e1) {
                log("bitmap2", e1.getMessage());
                Bitmap bitmap3 = getCropBitmapByFile(path);
                try {
                    result = decodeByBitmap(bitmap3);
                } catch (Exception e2) {
                    log("bitmap3", e2.getMessage());
                    Bitmap bitmap4 = getCropBitmapRotateByFile(path);
                    try {
                        result = decodeByBitmap(bitmap4);
                    } catch(Exception e3) {
                        log("bitmap4", e3.getMessage());
                        Bitmap bitmap5 = getCropBitmapByFileV2(path);
                        try {
                            result = decodeByBitmap(bitmap5);
                        } catch(Exception e4) {
                            log("bitmap5", e4.getMessage());
                            Bitmap bitmap6 = getCropBitmapRotateByFileV2(path);
                            try {
                                result = decodeByBitmap(bitmap6);
                            } catch(Exception e5) {
                                log("bitmap6", e5.getMessage());
                                bitmap4.recycle();
                            }
                        }

                    }
                }
            }
        }
        // Null when every attempted candidate failed or no bitmap could be decoded.
        Log.w(TAG, String.format("scan result=\t%s", result));
        return result;
    }

    /**
     * A null bitmap yields null instead of an exception, which ends the fallback chain in
     * scanningImage.
     */
    private Result decodeByBitmap(Bitmap bitmap) throws NotFoundException, ChecksumException, FormatException {
        if (bitmap == null) {
            return null;
        }
        // The bitmap is recycled inside getYUV420sp, so it cannot be drawn or decoded again after
        // this call.
        BinaryBitmap bb = getBinaryBitmapForQr(bitmap);
        QRCodeReader reader = new QRCodeReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        //编码类型
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // TRY_HARDER trades speed for accuracy, and POSSIBLE_FORMATS limits the search to QR
        // codes.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

        return reader.decode(bb, hints);
    }

    private BinaryBitmap getBinaryBitmapForQr(Bitmap bitmap) {
        byte[] data = getYUV420sp(bitmap.getWidth(), bitmap.getHeight(), bitmap);
        // The source reads only the first width*height bytes as luminance, which is exactly the
        // part encodeYUV420SP fills; the frame covers the full image, unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, bitmap.getWidth(), bitmap.getHeight(), 0,0, bitmap.getWidth(), bitmap.getHeight(), false);
        return new BinaryBitmap(new HybridBinarizer(source));
    }

    public Bitmap getBitmapRotateByFile(String path) {
        Bitmap srcBitmap = getBitmapByFileV3(path);
        return BitmapUtil.rotateBitmap(srcBitmap, 90);
    }



    /**
     * Decodes the full-resolution image, then scales so the height is at most mMaxHeight: a
     * 1000x2000 image gets scale 500/2000 = 0.25 for BitmapUtil.scaleBitmap, while a
     * 400-pixel-tall image keeps scale 1.
     */
    public Bitmap getBitmapByFileV3(String path) {
        Bitmap srcBitmap = getOriginBitmap(path);
        if (srcBitmap == null) {
            return null;
        }
        float scale = 1.f;

        float srcHeight = srcBitmap.getHeight();
        if (srcHeight > mMaxHeight) {
            scale = mMaxHeight / srcHeight;
        }

        Bitmap dstBitmap = BitmapUtil.scaleBitmap(srcBitmap, scale);
        log("9090");
        Log.w(TAG, String.format("scan bitmap size:\tbyteCounts=%s\twidth=%s\theight=%s", dstBitmap.getByteCount(), dstBitmap.getWidth(), dstBitmap.getHeight()));
        return dstBitmap;
    }



    private Bitmap getOriginBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds is false and no sample size is set, so all pixels load at full size,
        // and outWidth and outHeight are filled in as well.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Log.w(TAG, String.format("scan bitmap size:\toutWidth=%s,outHeight=%s", options.outWidth, options.outHeight));
        return bitmap;
    }

    /**
     * Cuts a 75% window starting 10% in from the left and top, scaled by the same factor as
     * getBitmapByFileV3: for 1000x2000 the source rect is x=100, y=200, 750x1500, and the 0.25
     * matrix shrinks it to roughly 188x375.
     */
    public Bitmap getCropBitmapByFile(String path) {
        Bitmap srcBitmap = getOriginBitmap(path);
        if (srcBitmap == null) {
            return null;
        }
        float scale = 1.f;

        float srcHeight = srcBitmap.getHeight();
        if (srcHeight > mMaxHeight) {
            scale = mMaxHeight / srcHeight;
        }

        if (srcBitmap == null) {
            return null;
        }
        float factorX = 0.75f, factorY = 0.75f;
        int width = srcBitmap.getWidth(), height = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, (int) (width * 0.1), (int) (0.1 * height), (int) (width * factorX), (int) (height * factorY), matrix, false);
        Log.w(TAG, String.format("scan bitmap size:\tbyteCounts=%s\twidth=%s\theight=%s", dstBitmap.getByteCount(), dstBitmap.getWidth(), dstBitmap.getHeight()));
        return dstBitmap;
    }

    /**
     * Hands the 75% crop to BitmapUtil.rotateBitmap with 90 degrees; null passes straight through
     * when the file cannot be read.
     */
    public Bitmap getCropBitmapRotateByFile(String path) {
        Bitmap srcBitmap = getCropBitmapByFile(path);
        if (srcBitmap == null) {
            return null;
        }

        return BitmapUtil.rotateBitmap(srcBitmap, 90);
    }

    /**
     * Cuts the centered half of each side at full resolution, since scale stays 1: for 1000x2000
     * the rect is x=250, y=500, 500x1000.
     */
    public Bitmap getCropBitmapByFileV2(String path) {
        Bitmap srcBitmap = getOriginBitmap(path);
        if (srcBitmap == null) {
            return null;
        }
        float scale = 1.f;

        float srcHeight = srcBitmap.getHeight();

        if (srcBitmap == null) {
            return null;
        }
        float factorX = 0.5f, factorY = 0.5f;
        int width = srcBitmap.getWidth(), height = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, (int)(width * 0.25f), (int)(0.25f * height), (int)(width * factorX), (int)(height * factorY), matrix, false);
        Log.w(TAG, String.format("scan bitmap size:\tbyteCounts=%s\twidth=%s\theight=%s", dstBitmap.getByteCount(), dstBitmap.getWidth(), dstBitmap.getHeight()));
        return dstBitmap;
    }

    /**
     * Hands the centered 50% crop to BitmapUtil.rotateBitmap with 90 degrees, passing null
     * through.
     */
    public Bitmap getCropBitmapRotateByFileV2(String path) {
        Bitmap srcBitmap = getCropBitmapByFileV2(path);
        if (srcBitmap == null) {
            return null;
        }
        return BitmapUtil.rotateBitmap(srcBitmap,90);
    }

    /**
     * Allocates width*height*3/2 bytes, the YUV420sp size, of which encodeYUV420SP fills only the
     * first width*height luma bytes, leaving the chroma half zero. The bitmap is recycled before
     * returning, so the caller gives up ownership of it.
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

                // The masks drop the alpha byte, so transparency does not affect the luma value.
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Luma uses integer BT.601 weights: white (255,255,255) gives
                // ((220*255+128)>>8)+16 = 235 and black gives 16; the clamp keeps the value within
                // 0..255 before narrowing to a byte.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));

                // index and yIndex advance together, one byte per pixel in row-major order.
                index++;
            }
        }
    }

}
