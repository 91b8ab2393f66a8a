/*
 * Test screen for QR code handling with three buttons, each starting an activity whose result
 * returns to onActivityResult by request code. One starts the cropper to pick and crop an image.
 * One picks a gallery image, shows six processed variants from QrCodeUtil and then opens the
 * cropper on it. The third picks an image and decodes its QR code into the text view. Cropper
 * results from either path end in cropImageBack, which shows the cropped image in the first image
 * view.
 */
package cn.org.bjca.wcert.ywq;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.org.bjca.wcert.ywq.utils.qrcode.QrCodeUtil;

import com.google.zxing.Result;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class TestQrActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = "TestQrActivity";

    /**
     * Six previews, filled in order by selectImageBack; the first is later overwritten by the
     * cropped result.
     */
    private ImageView mIvResult;
    private ImageView mIvResult1;
    private ImageView mIvResult2;
    private ImageView mIvResult3;
    private ImageView mIvResult4;
    private ImageView mIvResult5;
    private TextView mTvQrResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_test_qr);

        mIvResult = findViewById(R.id.id_iv_qr_code);
        mIvResult1 = findViewById(R.id.id_iv_qr_code1);
        mIvResult2 = findViewById(R.id.id_iv_qr_code2);
        mIvResult3 = findViewById(R.id.id_iv_qr_code3);
        mIvResult4 = findViewById(R.id.id_iv_qr_code4);
        mIvResult5 = findViewById(R.id.id_iv_qr_code5);
        mTvQrResult = findViewById(R.id.id_tv_qr_result);

        findViewById(R.id.id_btn_start).setOnClickListener(this);
        findViewById(R.id.id_btn_start_select).setOnClickListener(this);
        findViewById(R.id.id_btn_start_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 3001 and 4000 both open the gallery picker; only the request code decides whether the
        // image is previewed and cropped, or decoded.
        if (v.getId() == R.id.id_btn_start) {

            startQr();

        } else if (v.getId() == R.id.id_btn_start_select) {

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, 3001);

        } else if (v.getId() == R.id.id_btn_start_2) {

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, 4000);
        }
    }

    private void startQr(){
        // No source uri is given, so the cropper lets the user choose the image; its result
        // returns under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAutoZoomEnabled(true)
                .setAllowRotation(true)
                .setAllowFlipping(false)
                .setCropMenuCropButtonTitle("确定")
                .start(this);
    }

    private void decodeQrFile(Intent intent){
        Uri photoUri = intent.getData();
        // The content uri is turned into a file path through the MediaStore DATA column, because
        // QrCodeUtil reads images from a path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);

        cursor.moveToFirst();

        int columIdx = cursor.getColumnIndex(filePathColumn[0]);

        String photoPath = cursor.getString(columIdx);
        cursor.close();

        QrCodeUtil qrCodeUtil = new QrCodeUtil();
        Result result = qrCodeUtil.scanningImage(photoPath);
        String content = "";
        // A null result, meaning nothing was decoded, leaves the result text empty after the
        // label.
        if(result!=null){
            content = result.getText();
        }

        mTvQrResult.setText("识别结果：\n" + content);

        Log.e("TAG", "result = " + content);
    }

    private void cropImage(Uri sourceUri){

        // The cropped result arrives under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE and is
        // passed to cropImageBack.
        CropImage.activity(sourceUri)
                .start(this);
    }

    private File getImageFile(){

        // Uses a fixed name in the cache directory; an existing file is deleted so the caller
        // starts from an empty path, and no new file is created here.
        File cacheDir = new File(getImageCacheDir());
        String fileName = "ywx_temp1.jpg";
        File cacheFile = new File(cacheDir, fileName);
        if(cacheFile.exists()){
           boolean deleteResult = cacheFile.delete();
            Log.w(TAG, "file delete =" + deleteResult);
        }
        boolean mkdirResult = cacheFile.exists();
        Log.w("TAG", "file mkdir =" + mkdirResult);
        return cacheFile;
    }

    private String getImageCacheDir(){

        File cacheDir = getCacheDir();
        Log.w("TAG", "dir exists= "+cacheDir.exists());

        // Creates the cache directory, with any parents, when it is missing.
        if(!cacheDir.exists()){
            boolean mkdir = cacheDir.mkdirs();
            Log.w("TAG", "dir mkdir success= "+mkdir);
        }
        return cacheDir.getPath();
    }

    private void cropImageBack(Uri sourceUri){

        if(sourceUri == null)
            return;
        Log.w(TAG, "file exists = "+new File(sourceUri.getPath()).exists() + "\t file path = " +sourceUri.getPath());

        QrCodeUtil qrCodeUtil = new QrCodeUtil();
        // The uri's path is used directly as the file path given to QrCodeUtil.
        Bitmap bitmap1 = qrCodeUtil.getBitmapByFileV3(sourceUri.getPath());
        mIvResult.setImageBitmap(bitmap1);
    }

    private void selectImageBack(Intent intent){
        if( intent == null) return;

        Uri photoUri = intent.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);

        cursor.moveToFirst();

        int columIdx = cursor.getColumnIndex(filePathColumn[0]);

        String photoPath = cursor.getString(columIdx);
        cursor.close();

        QrCodeUtil qrCodeUtil = new QrCodeUtil();
        // Each QrCodeUtil variant is shown in its own view, in the same order as the image view
        // fields, so the variants can be compared side by side.
        Bitmap bitmap1 = qrCodeUtil.getBitmapByFileV3(photoPath);
        Bitmap bitmap2 = qrCodeUtil.getBitmapRotateByFile(photoPath);
        Bitmap bitmap3 = qrCodeUtil.getCropBitmapByFile(photoPath);
        Bitmap bitmap4 = qrCodeUtil.getCropBitmapRotateByFile(photoPath);
        Bitmap bitmap5 = qrCodeUtil.getCropBitmapByFileV2(photoPath);
        Bitmap bitmap6 = qrCodeUtil.getCropBitmapRotateByFileV2(photoPath);
        mIvResult.setImageBitmap(bitmap1);
        mIvResult1.setImageBitmap(bitmap2);
        mIvResult2.setImageBitmap(bitmap3);
        mIvResult3.setImageBitmap(bitmap4);
        mIvResult4.setImageBitmap(bitmap5);
        mIvResult5.setImageBitmap(bitmap6);

        // Cropping starts after the previews are set, so the first preview is later replaced by
        // the cropped image.
        cropImage(photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Every request code returns early on cancel, including the crop
        // result.
        if( resultCode == RESULT_CANCELED ){
            return;
        }

        switch (requestCode){
            // Request code 1234 is accepted but does nothing.
            case 1234:
                break;

            case 4000:
                decodeQrFile(resultIntent);
                break;

            case 3001:
                // 从相册选取裁切
                selectImageBack(resultIntent);
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(resultIntent);
                // The cropper reports failure with its own result code; the error is logged and no
                // image is shown.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    cropImageBack(resultUri);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e(TAG, "crop error", error);
                }
                break;
            default:
                break;
        }
    }


}
