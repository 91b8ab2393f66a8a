/*
 * Wraps a base Context so that resources resolve in a saved language. With no language it wraps
 * the base unchanged, so the system locale applies.
 */
package cn.org.bjca.wcert.ywq.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 按保存的语言包装Context；未保存语言时保持系统语言。
 */
public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context newBase, String language) {
        // Null and empty are treated the same and both keep the system language.
        if (TextUtils.isEmpty(language)) {
            return new LanguageContextWrapper(newBase);
        }
        // The string is used directly as a language code. It is not validated.
        Locale locale = new Locale(language);
        // Copies the configuration so that the base context's resources are not changed. Only the
        // derived context sees the new locale.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LanguageContextWrapper(newBase.createConfigurationContext(configuration));
    }
}
