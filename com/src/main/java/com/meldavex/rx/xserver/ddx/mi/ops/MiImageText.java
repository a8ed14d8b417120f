package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.ExtentInfo;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsImageText;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiImageText implements IGCOpsImageText{

    /**
     * Draws image text: the background rectangle of the string is filled
     * with the GC's background pixel using a solid copy, then the glyphs are
     * drawn with the foreground pixel. The GC's function and fill style are
     * restored afterwards.
     *
     * @param pDraw Drawable
     * @param pGC Graphics Context
     * @param x Requested X
     * @param y Requested y
     * @param chars Chars to Draw
     * @return Next X to Draw
     */
    @Override public int imageText(@NotNull Drawable pDraw, @NotNull GC pGC, int x, int y, List<CharInfo> chars) {
        // These three values are changed below and restored at the end. The background pixel is
        // never changed.
        GCRop oldAlu = pGC.getAlu();
        int oldFG = pGC.getFgPixel();
        FillStyle oldFS = pGC.getFillStyle();
        pGC.changeFunction(GCRop.GXcopy );
        pGC.changeFillStyle(FillStyle.Solid);
        // The background box is painted by using the background pixel as a solid GXcopy
        // foreground.
        pGC.changeForeground(pGC.getBgPixel());
        pGC.validateGC(pDraw);
        pGC.polyFillRectangle(pDraw, new SingleRectangleIterator(getBackgroundRect(pGC, chars, x, y)));
        // The foreground is restored before the text, so the glyphs are drawn in it while function
        // and fill style are still GXcopy and Solid.
        pGC.changeForeground(oldFG);
        pGC.validateGC(pDraw);

        int result = pGC.polyText(pDraw, x, y, chars);
        // Function and fill style are restored only after the text is drawn.
        pGC.changeFunction(oldAlu);
        pGC.changeFillStyle(oldFS);
        pGC.validateGC(pDraw);
        return result;
    }

    @Override public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Everything is calculated at the time of drawing text.
    }

    /**
     * A negative overall width (text running leftward) becomes a box ending at x. For example,
     * x=50 with width -20 gives x=30, width 20.
     */
    private static XRectangle calculateXandWidth(int x, ExtentInfo info) {
        XRectangle result = new XRectangle(0, 0, 0, 0);
        if (info.getOverallWidth() >= 0) {
            result.setX(x);
            result.setWidth(info.getOverallWidth());
        }
        else {
            result.setX(x + info.getOverallWidth());
            result.setWidth(-info.getOverallWidth());
        }
        return result;
    }

    /**
     * Height comes from the font's ascent and descent, not from these glyphs, so it is the same
     * for any string. For example, y=100 with ascent 12 and descent 3 gives y=88, height 15.
     */
    public static XRectangle getBackgroundRect(GC pGC, List<CharInfo> chars, int x, int y) {
        ExtentInfo info = pGC.getFont().queryGlyphExtents(chars);
        XRectangle result = calculateXandWidth(x, info);
        result.setY(y - pGC.getFont().getAscent());
        result.setHeight( pGC.getFont().getAscent() + pGC.getFont().getDescent() );
        return result;
    }

    /**
     * Returns the bounding rectangle of the glyphs in coordinates relative to
     * the drawable.
     * @return a rectangle which corresponds to the extents of the glyphs.
     */
    public static XRectangle getGlyphExtentsRect(GC pGC, List<CharInfo> chars, int x, int y) {
        ExtentInfo info = pGC.getFont().queryGlyphExtents(chars);
        XRectangle result = calculateXandWidth(x, info);
        // Unlike the background box, this uses the overall ascent and descent of just these
        // glyphs.
        result.setY(y - info.getOverallAscent());
        result.setHeight( info.getOverallAscent() + info.getOverallDescent() );
        return result;
    }
}
