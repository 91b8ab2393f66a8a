/*
 * Reads the current user's id from LocalStore under "userId" and derives the open id from it with
 * OpenIdGenerator on each call, so nothing is cached here.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.v3.manage.LocalStore;
import cn.org.bjca.sdk.core.v3.util.OpenIdGenerator;

import java.lang.ref.WeakReference;

/**
 * 文 件 名: UserSession
 * 描    述: 当前用户信息
 */

public class UserSession {

    public static void cacheContext(Context context) {
        // 弱引用创建后未被保存
        new WeakReference<>(context);
    }


    public static String getUserId() {
        return LocalStore.getString("userId");
    }

    public static String getOpenId() {
        return OpenIdGenerator.generate(getUserId());
    }

}
