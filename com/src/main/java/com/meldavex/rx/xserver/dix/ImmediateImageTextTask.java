/*
 * Holds one image-text draw, made up of the target drawable, GC, string and origin, and performs
 * it when run is called.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.XString;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImmediateImageTextTask {
    private final Drawable drawable;
    private final GC gc;
    private final XString text;
    private final int x;
    private final int y;

    public ImmediateImageTextTask(Drawable drawable, GC gc, XString text, int x, int y) {
        this.drawable = drawable;
        this.gc = gc;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    /**
     * The font is read from the GC at run time rather than at construction, so a font change on
     * the GC before run changes the glyphs drawn.
     */
    public void run() {
        Font font = gc.getFont();
        List<CharInfo> chInfo = font.getGlyphList(text);
        gc.imageText(drawable, x, y, chInfo);
    }

    @NotNull
    @Override
    public String toString() {
        return "ImmediateImageTextTask(\"" + text + "\")";
    }
}
