/*
 * Builds a language-country tag, taking the language from the JVM default locale and the country
 * from the app's resource configuration.
 */
package com.pellarel.muslim.util;

import android.content.Context;

import java.util.Locale;

public class LocalUtil {
    /**
     * @return 形如"语言-国家"的字符串，context为null时返回null
     */
    public static String getSystemLocale(Context context) {
        return context == null ? null : Locale.getDefault().getLanguage() + "-" + context.getResources().getConfiguration().locale.getCountry();
    }
}
