/*
 * Switches a context to another language by copying its current configuration with the new locale
 * and wrapping the context built from that configuration.
 */
package info.talbenia.android.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the given locale.
 */
public class LangContextWrapper extends ContextWrapper {

    public LangContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // This changes the process-wide default as well, so Locale.getDefault() and default-locale
        // formatting follow the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new LangContextWrapper(context.createConfigurationContext(config));
    }
}
