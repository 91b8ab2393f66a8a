/*
 * Describes a key-state check request and delivers its answer: getBundle packs the MSSP ID with
 * request code 1080, and once the result is ready onSignetResult closes the progress dialog and
 * passes the UserStateResult held by CheckStateResultHolder to the subclass.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.cache.CheckStateResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class CheckStateCallBack extends SignetBaseCallBack {

    private String msspID;
    private Context context;

    public CheckStateCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
        this.context = context;
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspID);
        // Unlike most sibling callbacks, getBundle and onSignetResult here are not final, so a
        // subclass may override them.
        bundle.putInt("BUNDLE_KEY_REQ_CODE", 1080);
        return bundle;
    }

    @Override
    public void onSignetResult() {
        DialogHelper.dismissDialog();
        onCheckKeyStateResult(CheckStateResultHolder.getInstance().getResult());
    }

    public abstract void onCheckKeyStateResult(UserStateResult result);
}
