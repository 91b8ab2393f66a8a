/*
 * Lets a callback's jump run only while no other core operation holds the shared coreFuncUsed flag
 * in SignetConfig. It also stores a privacy-mode value under a key that ends in the current
 * APP_ID. Before that write, whenever the stored IS_FIRST_CALLED_INTERFACE value is empty, it
 * first copies the older unsuffixed settings and runs CoreDataManager.batchInit.
 */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;

import cn.org.bjca.signet.component.core.config.SignetConfig;
import cn.org.bjca.signet.component.core.callback.SignDataWithPinCallBack;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.utils.AppConfig;
import cn.org.bjca.signet.component.core.utils.StringUtil;

public final class SignetCoreApi {

    /**
     * 仅在没有进行中的操作时执行回调跳转，否则直接返回
     *
     * @param callback 回调函数
     */
    public static final void useCoreFunc(final SignetBaseCallBack callback) {
        // Both overloads share this flag, so while one operation runs every later call of both
        // returns without jumping.
        if (SignetConfig.coreFuncUsed) return;
        // The flag is set before jump runs, so a callback that calls useCoreFunc again from inside
        // jump is turned away. If jump throws, the flag stays set.
        SignetConfig.coreFuncUsed = true;
        callback.jump();
    }

    /**
     * 仅在没有进行中的操作时执行回调跳转，否则直接返回
     *
     * @param callback 回调函数
     */
    public static final void useCoreFunc(final SignDataWithPinCallBack callback) {
        // This is the same gate for the other callback type, and it uses the same flag.
        if (SignetConfig.coreFuncUsed) return;
        SignetConfig.coreFuncUsed = true;
        callback.jump();
    }

    //---------------------public 接口-------------------

    /**
     * 修改隐私协议模式
     *
     * @param showPrivacyMode 隐私协议模式
     */
    public static final void setShowPrivacyMode(Context context, int showPrivacyMode) {

        // The migration copies unsuffixed APP_POLICY and SHOW_PRIVACY_MODE values into keys
        // suffixed with APP_ID. For example, with APP_ID "a1", "SHOW_PRIVACY_MODE" is copied to
        // "SHOW_PRIVACY_MODEa1". Nothing here sets the marker.
        if (StringUtil.isEmpty(AppConfig.getString(context, "IS_FIRST_CALLED_INTERFACE"))) {

            //数据迁移
            if (!StringUtil.isEmpty(AppConfig.getString(context, "APP_POLICY"))) {
                AppConfig.putString(context, "APP_POLICY" + AppConfig.getString(context, "APP_ID"), AppConfig.getString(context, "APP_POLICY"));
            }
            if (!StringUtil.isEmpty(AppConfig.getString(context, "SHOW_PRIVACY_MODE"))) {
                AppConfig.putString(context, "SHOW_PRIVACY_MODE" + AppConfig.getString(context, "APP_ID"), AppConfig.getString(context, "SHOW_PRIVACY_MODE"));
            }

            //先走一遍批量初始化
            CoreDataManager.getInstance(context).batchInit();
        }
        // This write comes after the migration, so the caller's value replaces any migrated one.
        AppConfig.putString(context, "SHOW_PRIVACY_MODE" + AppConfig.getString(context, "APP_ID"), String.valueOf(showPrivacyMode));
    }
}
