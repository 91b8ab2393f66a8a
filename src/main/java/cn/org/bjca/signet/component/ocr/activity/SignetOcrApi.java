/*
 * Takes one camera photo through PictureActivity, passes it to IdCardRecognizer and reports to the
 * caller's Handler. A null photo counts as cancellation and skips recognition; a null recognizer
 * result is reported as a failure. On success the recognized fields and the Base64 photo travel
 * together in one map.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;

import cn.org.bjca.signet.component.core.activity.PictureActivity;
import cn.org.bjca.signet.component.ocr.consts.PicAnalysisMode;

import com.idcard.ocr.IdCardRecognizer;

import java.util.HashMap;
import java.util.Map;

/**
 * 身份证识别插件（核心按类名反射调用）：用相机拍身份证，识别姓名、号码与有效期限。交回的 Map 带 ERR_CODE/ERR_MSG，
 * 成功（what 1）时还有 USER_NAME、USER_ID_CARD_NUMBER、USER_ID_CARD_PERIOD 与照片 USER_ID_CARD_INFOSIDE_IMGBASE64；
 * 取消或无法识别时 what -1
 */
public class SignetOcrApi {

    public void useOcrFuncInvoke(Context context, int sides, PicAnalysisMode mode, final Handler handler) {
        PictureActivity.take(context, MediaStore.ACTION_IMAGE_CAPTURE, new PictureActivity.PictureListener() {
            public void onPicture(byte[] picture) {
                Map<String, String> result = new HashMap<>();
                // Recognition runs only when a photo exists.
                Map<String, String> card = picture == null ? null : IdCardRecognizer.recognize(picture);
                if (card == null) {
                    // The code and message pair depends only on whether the photo was missing.
                    result.put("ERR_CODE", picture == null ? "0x11000001" : "0x12200000");
                    result.put("ERR_MSG", picture == null ? "用户取消操作" : "异常:无法识别身份证");
                    handler.obtainMessage(-1, result).sendToTarget();
                    return;
                }
                result.put("ERR_CODE", "0x00000000");
                result.put("ERR_MSG", "成功");
                // Keys absent from the recognizer map are stored as null values.
                result.put("USER_NAME", card.get("name"));
                result.put("USER_ID_CARD_NUMBER", card.get("number"));
                result.put("USER_ID_CARD_PERIOD", card.get("period"));
                // The whole photo is encoded, not a cropped card region.
                result.put("USER_ID_CARD_INFOSIDE_IMGBASE64", Base64.encodeToString(picture, Base64.NO_WRAP));
                handler.obtainMessage(1, result).sendToTarget();
            }
        });
    }
}
