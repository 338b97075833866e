package kingdom.strategy.alexander.ds;

import android.content.Context;

import java.util.Locale;

import kingdom.strategy.alexander.R;

/** The languages a player can choose, keyed by their two-letter codes (a lang like "en_US" counts as "en"). */
public class Language {

    public static final String[] LANGUAGES = {"en", "tr", "de", "fr", "es", "ru"};

    private static final int[] FLAGS = {R.drawable.flag_en, R.drawable.flag_tr, R.drawable.flag_de,
            R.drawable.flag_fr, R.drawable.flag_es, R.drawable.flag_ru};

    public static int getFlagImage(String lang) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (lang != null && lang.startsWith(LANGUAGES[i])) {
                return FLAGS[i];
            }
        }
        return R.drawable.flag_default;
    }

    /** The language's name in that language, e.g. "Deutsch" for "de". */
    public static CharSequence getLanguageName(Context context, String lang) {
        Locale locale = new Locale(lang.length() > 2 ? lang.substring(0, 2) : lang);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? lang : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
