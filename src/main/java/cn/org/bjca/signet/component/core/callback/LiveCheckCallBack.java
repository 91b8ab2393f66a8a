/*
 * Requests a liveness check: getBundle sends request code 1064 with the number of actions the user
 * is to perform, and onSignetResult closes the progress dialog and hands the LiveCheckResult from
 * LiveCheckResultHolder to onLiveCheckResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.cache.LiveCheckResultHolder;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class LiveCheckCallBack extends SignetBaseCallBack {

    private int requestCode = 1064;
    private int actionNumbers;

    /**
     * @param context 上下文环境
     * @param actionNumbers actionNumbers 活体动作个数
     */
    public LiveCheckCallBack(Context context, int actionNumbers) {
        super(context);
        // The count is stored unchecked; zero or a negative value goes into
        // BUNDLE_KEY_LIVEACTION_NUMBER exactly as given.
        this.actionNumbers = actionNumbers;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", this.requestCode);
        bundle.putInt("BUNDLE_KEY_LIVEACTION_NUMBER", this.actionNumbers);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onLiveCheckResult(LiveCheckResultHolder.getInstance().getResult());
    }

    /**
     * 活体检测结果的回调
     */
    public abstract void onLiveCheckResult(LiveCheckResult result);
}
