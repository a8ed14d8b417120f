package com.meldavex.rx.xserver.dix.font;

/**
 * The outcome of looking up a font by name.
 */
public enum FontResult {
    /**
     * The font was found.
     */
    Successful,
    /**
     * No font has this name.
     */
    BadFontName,
    /**
     * The name is an alias; the name it resolves to must be looked up instead.
     */
    FontNameAlias
}
