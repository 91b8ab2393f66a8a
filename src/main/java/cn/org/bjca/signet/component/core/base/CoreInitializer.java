/*
 * Wraps the first CoreDataManager.getInstance call, so a runtime failure while opening the
 * database reaches callers as a checked SignetException carrying the original message text.
 */
package cn.org.bjca.signet.component.core.base;

import android.app.Activity;

import cn.org.bjca.signet.component.core.db.CoreDataManager;
import cn.org.bjca.signet.component.core.exception.SignetException;

/**
 * 组件初始化：打开用户数据库（建好当前应用的表）
 */
public class CoreInitializer {

    private static final CoreInitializer instance = new CoreInitializer();

    public static CoreInitializer getInstance() {
        return instance;
    }

    public void init(Activity activity) throws SignetException {
        try {
            CoreDataManager.getInstance(activity);
        } catch (RuntimeException e) {
            throw new SignetException("异常:" + e.getMessage());
        }
    }
}
