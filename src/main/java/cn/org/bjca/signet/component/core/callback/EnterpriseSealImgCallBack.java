/*
 * Requests one enterprise seal image: getBundle sends the code held in requestCode, 1060, with the
 * MSSP ID and image ID, and onSignetResult closes the dialog and passes the EnterpriseSealImg from
 * EnterpriseSealImgResultHolder to onGetEnterpriseSealImgResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.cache.EnterpriseSealImgResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class EnterpriseSealImgCallBack extends SignetBaseCallBack {

    private String msspID;
    private String imageID;
    /**
     * Set only by its initializer and never reassigned, so every bundle from this class carries
     * 1060.
     */
    private int requestCode = 1060;

    /**
     * @param context 上下文
     * @param msspID  应用唯一ID（业务服务接入编号）
     * @param imageID 印章图片ID
     */
    public EnterpriseSealImgCallBack(Context context, String msspID, String imageID) {
        super(context);
        this.msspID = msspID;
        this.imageID = imageID;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        // The image ID goes under BUNDLE_KEY_IMAGEID, with no underscore between the two words.
        bundle.putString("BUNDLE_KEY_IMAGEID", imageID);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onGetEnterpriseSealImgResult(EnterpriseSealImgResultHolder.getInstance().getResult());
    }


    /**
     * 获取到印章图片的结果回调
     */
    public abstract void onGetEnterpriseSealImgResult(EnterpriseSealImg result);
}
