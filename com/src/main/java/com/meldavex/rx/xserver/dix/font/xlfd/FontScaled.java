/*
 * Pairs a FontScalable with a FontEntry and a Font; only the entry can be replaced after
 * construction, and toString shows the scalable's sizes.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;

import org.jetbrains.annotations.NotNull;

/** A font entry together with the scalable values it was produced for. */
public class FontScaled
{
    /**
     * Held by reference, so later changes to this FontScalable show through getVals and toString.
     */
    private final FontScalable vals;
    private FontEntry bitmap;
    private final Font font;

    public FontScaled(FontScalable vals, FontEntry bitmap, Font font) {
        this.vals = vals;
        this.bitmap = bitmap;
        this.font = font;
    }

    public FontEntry getBitmap() {
        return bitmap;
    }

    public void setBitmap(FontEntry bitmap) {
        this.bitmap = bitmap;
    }

    public Font getFont() {
        return font;
    }

    public FontScalable getVals() {
        return vals;
    }

    @Override
    @NotNull
    public String toString() {
        return vals.toString();
    }
}
