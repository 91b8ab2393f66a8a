/*
 * Starts an OCR operation and turns the shared session results into a string map for the subclass.
 * The constructor maps OcrOperType.GET_INFO to request code 1015 and every other type to 1012, and
 * getBundle sends only that code. onSignetResult reads SessionCache.resultMap and ocrInfoMap,
 * clears the session, and then calls onOcrResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.cache.SessionCache;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class OcrCallBack extends SignetBaseCallBack {

    private int requestCode;
    private OcrOperType operType;
    

    public OcrCallBack(Context context, OcrOperType operType) {
        super(context);
        this.operType = operType;
        // For example REGISTER_BACKINFO is not GET_INFO, so it gets 1012 and its result later also
        // carries the name and ID number.
        this.requestCode = operType == OcrOperType.GET_INFO ? 1015 : 1012;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        // Code 1015 passes on the shared static ocrInfoMap itself, with the error code and message
        // added to it, not a copy.
        if (requestCode == 1015) {
            SessionCache.ocrInfoMap.put("ERR_CODE", String.valueOf(SessionCache.resultMap.get("ERR_CODE")));
            SessionCache.ocrInfoMap.put("ERR_MSG", String.valueOf(SessionCache.resultMap.get("ERR_MSG")));
            // ERR_CODE and ERR_MSG are copied out of resultMap before clearSession runs.
            SessionCache.clearSession();
            onOcrResult(SessionCache.ocrInfoMap);
        } else if (requestCode == 1012) {
            Map<String, String> mapResult = new HashMap<>();
            mapResult.put("ERR_CODE", String.valueOf(SessionCache.resultMap.get("ERR_CODE")));
            mapResult.put("ERR_MSG", String.valueOf(SessionCache.resultMap.get("ERR_MSG")));
            // Only the code 0x00000000, compared ignoring case, adds the MSSP ID and mobile;
            // String.valueOf turns a missing entry into the text "null", which never matches.
            if (String.valueOf(SessionCache.resultMap.get("ERR_CODE")).equalsIgnoreCase("0x00000000")) {
                mapResult.put("USER_MSSPID", String.valueOf(SessionCache.resultMap.get("USER_MSSPID")));
                mapResult.put("USER_MOBILE", String.valueOf(SessionCache.resultMap.get("USER_MOBILE")));
                if (operType == OcrOperType.REGISTER_BACKINFO) {
                    mapResult.put("USER_NAME", String.valueOf(SessionCache.ocrInfoMap.get("USER_NAME")));
                    mapResult.put("USER_ID_CARD_NUMBER", String.valueOf(SessionCache.ocrInfoMap.get("USER_ID_CARD_NUMBER")));
                }
            }
            // clearSession runs after mapResult is filled, so the returned map is unaffected by it.
            SessionCache.clearSession();
            onOcrResult(mapResult);
        }
    }

    /**
     * OCR 识别的结果回调
     */
    public abstract void onOcrResult(Map<String, String> resultMap);
}
