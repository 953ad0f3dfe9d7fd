/*
 * Keeps a language code under one preference key and pushes it into a context's resources and the
 * JVM default locale. onAttach reads the stored code, or the caller's default, and applies it.
 * setLocale stores a code and then applies it. toggleLocale flips between "bn" and "en".
 */
package quadazo.live;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language, "bn" or "en", kept in the default preferences and applied to the resources
 * of the context it is given.
 */
public class LocaleHelper {
    private static final String KEY_LANGUAGE = "locale_helper_language";
    private static final String DEFAULT_LANGUAGE = "bn";

    /**
     * The default is applied but not saved, so getLanguage still answers with its own "bn" default
     * until setLocale runs.
     */
    public static String onAttach(Context context, String defaultLang) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LANGUAGE, defaultLang);
        applyLocale(context, lang);
        return lang;
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public static void setLocale(Context context, String lang) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_LANGUAGE, lang).apply();
        applyLocale(context, lang);
    }

    public static void toggleLocale(Context context) {
        // Any stored value other than "bn", including an unexpected one, toggles to "bn".
        setLocale(context, "bn".equals(getLanguage(context)) ? "en" : "bn");
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        // Also changes the process-wide default Locale, which affects String.format and other
        // locale-sensitive calls that pass no explicit locale.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Only the given context's resources change, so each screen calls onAttach itself before
        // inflating its layout.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
