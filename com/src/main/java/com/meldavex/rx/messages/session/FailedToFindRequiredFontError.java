/*
 * Names a font the server needs but could not find, supplying the key
 * ERROR_FailedToFindRequiredFont and the font name as its only parameter.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A font the server requires could not be found.
 */
public class FailedToFindRequiredFontError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_FailedToFindRequiredFont";

    @NotNull private final String font;

    public FailedToFindRequiredFontError(@NotNull final String font) {
        this.font = font;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{font};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final FailedToFindRequiredFontError that = (FailedToFindRequiredFontError) o;

        // Two errors are equal only for the same font name and a base class that also reports them
        // equal.
        return font.equals(that.font);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 2 and a font hash of 3 give 62 + 3 = 65.
        result = 31 * result + font.hashCode();
        return result;
    }
}
