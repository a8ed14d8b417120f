package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.font.chariterators.CharIterator;

import org.jetbrains.annotations.NotNull;

/**
 * A string of 8-bit or 16-bit characters as requests carry them.
 */
public interface XString {
    /**
     * @return the number of characters.
     */
    int getLength();

    /**
     * @return an iterator over the glyph indexes of the characters in the given font.
     */
    @NotNull
    CharIterator getCharIterator(FontInfo fontInfo);
}
