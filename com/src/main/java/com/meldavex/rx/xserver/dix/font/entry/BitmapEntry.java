/*
 * Wraps a bitmap font whose glyph data is opened lazily through a renderer. The first getFont call
 * opens the bitmap in the default format and caches the Font. Later calls return new Font objects
 * built from the cached one under the caller's ID. getFontInfo reuses the cached font's info once
 * loaded, and otherwise asks the renderer. The methods touching the cache are synchronized, so a
 * second caller sees whatever the first one stored.
 */
package com.meldavex.rx.xserver.dix.font.entry;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.structures.FontID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitmapEntry extends FontEntry {

    @NotNull
    private final IRenderer renderer;
    @Nullable
    @OmitFromEqualsAndHashCode
    private Font font;

    public BitmapEntry(@NotNull final FontName name, @Nullable final String fileName, @NotNull final IRenderer renderer) {
        super(name, fileName);

        this.renderer = renderer;
    }

    @Nullable
    public synchronized Font getFont(final FontID fid) {
        if (font == null) {
            // Load the font
            this.font = renderer.openBitmap(this, BitmapFormat.fontDefaultFormat(), fid);
            // The first caller receives the cached instance itself, not a copy. Only later callers
            // get objects built from it.
            return this.font;
        } else {
            // Return a copy of the loaded font with a different FID
            return new Font(fid, this.font);
        }
    }

    @Override
    public synchronized ListFontsWithInfoResult getFontInfo() {
        final ListFontsWithInfoResult result;
        // Once loaded, the answer is built locally with Successful. Before that, the renderer is
        // asked directly, and this path does not store anything in font.
        if (font != null) {
            result = new ListFontsWithInfoResult();
            result.fontInfo = font.getFontInfo();
            result.name = fontName;
            result.result = FontResult.Successful;
        } else {
            result = renderer.getInfoBitmap(this);
        }
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BitmapEntry that = (BitmapEntry) o;

        // Only the name and renderer count, so the entry stays equal to itself before and after
        // its font is loaded.
        if (!renderer.equals(that.renderer)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + renderer.hashCode();
        return result;
    }

    @Override
    public synchronized String toString() {
        return "BitmapEntry: " + fontName;
    }
}
