/*
 * Maps each preferred-language choice to a resource key in the XManager bundle so that EnumStrings
 * can give its display text. strings is the single shared instance, built when the class loads.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class PreferredLanguageStrings extends EnumStrings<PreferredLanguage> {
    public static final PreferredLanguageStrings strings = new PreferredLanguageStrings();

    /**
     * Builds a new map on each call, with a key for each of the five constants.
     */
    private synchronized static Map<PreferredLanguage, String> createKeys() {
        final Map<PreferredLanguage, String> keys = new HashMap<PreferredLanguage, String>();
        keys.put(PreferredLanguage.DEFAULT, "CHOICEITEM_PreferredLanguageDefault");
        keys.put(PreferredLanguage.ENGLISH, "CHOICEITEM_PreferredLanguageEnglish");
        keys.put(PreferredLanguage.GERMAN, "CHOICEITEM_PreferredLanguageGerman");
        keys.put(PreferredLanguage.FRENCH, "CHOICEITEM_PreferredLanguageFrench");
        keys.put(PreferredLanguage.JAPANESE, "CHOICEITEM_PreferredLanguageJapanese");
        return keys;
    }

    private PreferredLanguageStrings() {
        // createKeys must be static because it runs as a super argument, before the instance
        // exists; the bundle is looked up once, when the shared instance is built.
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
