package com.peltator.alertapp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language code ("en", "fr") to the app; an empty code changes nothing.
 */
public class LocaleHelper {

    /**
     * Makes the language the default locale of the process.
     */
    public static void setLanguage(Context context, String language) {
        if (language == null || language.length() == 0) {
            return;
        }
        Locale.setDefault(new Locale(language));
    }

    /**
     * Applies the language to the resources of the given context, so that strings read or
     * inflated from it afterwards are in that language.
     */
    public static void setLocale(Context context, String language) {
        if (language == null || language.length() == 0) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Applies the language to the whole app, for the screens opened next.
     */
    public static void changeLocale(Context context, String language) {
        setLanguage(context, language);
        setLocale(context.getApplicationContext(), language);
        setLocale(context, language);
    }
}
