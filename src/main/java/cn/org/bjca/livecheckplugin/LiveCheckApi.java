/*
 * Takes one camera photo through PictureActivity and reports on it to the caller's Handler as
 * message what 0, with the JSONObject as obj. The bytes decide the code: null bytes mean a cancel,
 * and bytes that BitmapFactory cannot decode count as no face. Decodable bytes are Base64-encoded
 * once and put under both image keys.
 */
package cn.org.bjca.livecheckplugin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;

import cn.org.bjca.signet.component.core.activity.PictureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测插件（核心按类名反射调用）：用相机拍下人脸，交回 JSONObject {errCode, errMsg, liveCheckImg, hackFaceInfo}：
 * "0" 成功（两者都是照片的 Base64），"-1" 照片不是图像，"-2" 用户取消
 */
public class LiveCheckApi {

    public void startLiveCheckFrameWorkInvoke(Context context, int actions, int timeout, final Handler handler) {
        PictureActivity.take(context, MediaStore.ACTION_IMAGE_CAPTURE, new PictureActivity.PictureListener() {
            public void onPicture(byte[] picture) {
                JSONObject result = new JSONObject();
                try {
                    if (picture == null) {
                        result.put("errCode", "-2").put("errMsg", "用户取消操作");
                    } else if (BitmapFactory.decodeByteArray(picture, 0, picture.length) == null) {
                        result.put("errCode", "-1").put("errMsg", "异常:未拍到人脸");
                    } else {
                        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the
                        // JSON string value.
                        String face = Base64.encodeToString(picture, Base64.NO_WRAP);
                        result.put("errCode", "0").put("errMsg", "成功").put("liveCheckImg", face).put("hackFaceInfo", face);
                    }
                } catch (JSONException e) {
                    // A JSONException is rethrown unchecked, so in that case no message reaches
                    // the Handler.
                    throw new IllegalStateException(e);
                }
                // The message is delivered on the Handler's own thread, whatever thread the photo
                // callback ran on.
                handler.obtainMessage(0, result).sendToTarget();
            }
        });
    }
}
