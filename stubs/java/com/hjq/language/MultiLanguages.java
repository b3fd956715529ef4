// Stand-in for MultiLanguages (com.hjq.language, not served): the app's chosen language, kept in SharedPreferences.
package com.hjq.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the app shows, chosen in the app apart from the system's. The choice is kept in
 * SharedPreferences ("language_setting") and applied to the configuration of the resources:
 * at once by {@link #setAppLanguage(Context, Locale)}, and, after {@link #init(Application)}, to
 * the application on start and to each activity before its {@code onCreate}.
 * Without a stored choice the app follows the system language.
 */
public final class MultiLanguages {

    private static final String PREFERENCES_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_COUNTRY = "key_country";

    private MultiLanguages() {
    }

    /**
     * Applies the stored language to the application now and to every activity as it is created
     * (call from {@code Application.onCreate}).
     */
    public static void init(Application application) {
        applyLocale(application.getResources(), getAppLanguage(application));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                applyLocale(activity.getResources(), getAppLanguage(activity));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The chosen language, or the system language when none was chosen. */
    public static Locale getAppLanguage(Context context) {
        SharedPreferences preferences = preferences(context);
        String language = preferences.getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            return getSystemLanguage();
        }
        return new Locale(language, preferences.getString(KEY_COUNTRY, ""));
    }

    /**
     * Stores the language and applies it to the resources of the given context and of the
     * application. Returns true when it differs from the language used so far (the caller then
     * rebuilds its screens), false when nothing changed.
     */
    public static boolean setAppLanguage(Context context, Locale locale) {
        Locale current = getAppLanguage(context);
        preferences(context).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry())
                .apply();
        applyLocale(context.getResources(), locale);
        Resources applicationResources = context.getApplicationContext().getResources();
        if (applicationResources != context.getResources()) {
            applyLocale(applicationResources, locale);
        }
        return !current.equals(locale);
    }

    private static Locale getSystemLanguage() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
