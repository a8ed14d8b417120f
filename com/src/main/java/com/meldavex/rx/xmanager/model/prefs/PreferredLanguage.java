/*
 * Languages the user can pick, each tied to a Locale.
 */
package com.meldavex.rx.xmanager.model.prefs;

import java.util.Locale;

/**
 * This enum represents languages supported by the application.
 */
public enum PreferredLanguage {
    /**
     * DEFAULT captures the JVM default locale once, when the enum is initialised, so later changes
     * to the default are not seen here.
     */
    DEFAULT(Locale.getDefault()),
    ENGLISH(Locale.ENGLISH),
    GERMAN(Locale.GERMAN),
    FRENCH(Locale.FRENCH),
    JAPANESE(Locale.JAPANESE);

    private final Locale locale;

    PreferredLanguage(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
