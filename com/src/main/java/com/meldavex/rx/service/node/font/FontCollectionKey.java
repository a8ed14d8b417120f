/*
 * Value type used as the FontCollectionManager map key, pairing a collection element with a
 * default font resolution. Two keys are equal only when both parts are equal, so the same element
 * opened at two resolutions gives two cached collections.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.xserver.dix.font.FontResolution;

import org.jetbrains.annotations.NotNull;

/**
 * A key uniquely identifying a font collection.
 */
class FontCollectionKey {

    @NotNull
    private final FontCollectionElement fontCollectionElement;
    @NotNull
    private final FontResolution defaultFontResolution;

    FontCollectionKey(@NotNull FontCollectionElement fontCollectionElement, @NotNull FontResolution defaultFontResolution) {
        this.fontCollectionElement = fontCollectionElement;
        this.defaultFontResolution = defaultFontResolution;
    }

    @NotNull
    public FontCollectionElement getFontCollectionElement() {
        return fontCollectionElement;
    }

    @NotNull
    public FontResolution getDefaultFontResolution() {
        return defaultFontResolution;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class rather than instanceof, so a subclass instance never
        // equals a plain key.
        if (o == null || getClass() != o.getClass()) return false;

        FontCollectionKey that = (FontCollectionKey) o;

        if (!defaultFontResolution.equals(that.defaultFontResolution)) return false;
        if (!fontCollectionElement.equals(that.fontCollectionElement)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual factor 31, so hashCode agrees with equals, which
        // compares the same two fields.
        int result = fontCollectionElement.hashCode();
        result = 31 * result + defaultFontResolution.hashCode();
        return result;
    }
}
