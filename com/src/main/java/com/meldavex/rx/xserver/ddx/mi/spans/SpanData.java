package com.meldavex.rx.xserver.ddx.mi.spans;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.LineStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates positive/negative span groups and adds publicly-accessible functions to append / subtract
 * spans from the groups, and to enter spans into the drawable
 */
public abstract class SpanData {
    protected final Drawable pDraw;
    protected
    final GC gc;
    protected final SpanGroup fgGroup;
    protected final SpanGroup bgGroup;

    public SpanData(Drawable pDrawable, GC pGC, SpanGroup fg, SpanGroup bg) {
        pDraw=pDrawable;
        gc=pGC;
        fgGroup=fg;
        bgGroup=bg;
    }

    /**
     * Appends the specified spans to the group matching the pixel, then subtracts them from the
     * other group.
     *
     * @param pGC    Current graphics context
     * @param pixel  pixel state for the spans
     * @param spans  Spans to append / subtract
     */
    public final void appendSpanGroup(@NotNull GC pGC, int pixel, Spans spans) {
        // Foreground spans are removed from the background group only for DoubleDash. Spans in any
        // other pixel go to the background group and are removed from the foreground one. A pixel
        // therefore ends up in whichever group claimed it last.
        SpanGroup useFull;
        SpanGroup useEmpty;

        if (pixel==pGC.getFgPixel()) {
            useFull=fgGroup;
            useEmpty=(pGC.getLineStyle()==LineStyle.DoubleDash) ? bgGroup : null;
        } else {
            useFull=bgGroup;
            useEmpty=fgGroup;
        }
        useFull.miAppendSpans(useEmpty,spans);
    }

    /**
     * Fills the accumulated span groups into the drawable and frees them
     */
    public final void miCleanupSpanData() {
        // For double-dashed lines, fill in the odd dashes.
        // Since the even dashes were included in the fgSpanGroup, the filled
        // dashes will overlay them.

        if (gc.getLineStyle()==LineStyle.DoubleDash) {
            // The background group is filled through the foreground setting. The foreground is
            // swapped and the GC revalidated, then both are restored before the foreground group
            // is filled.
            int pixel=gc.getBgPixel();
            int oldPixel=gc.getFgPixel();   // Save current fg pixel
            if (pixel!=oldPixel) {          // Switch to background pixel
                gc.changeForeground(pixel);               // Switch to fill in rects with the background color
                gc.validateGC(pDraw);
            }

            bgGroup.miFillUniqueSpanGroup(pDraw,gc);
            bgGroup.miFreeSpanGroup();
            if (pixel!=oldPixel) {          // Restore saved fg pixel
                gc.changeForeground(oldPixel);            // Restore original foreground
                gc.validateGC(pDraw);
            }
        }

        fgGroup.miFillUniqueSpanGroup(pDraw,gc);
        fgGroup.miFreeSpanGroup();
    }

    // ROPs that depend on the destination in a way that requires each pixel to be drawn only once.
    private static boolean isCarefulROP(@NotNull GCRop rop) {
        // Tests bits of the raster op's ordinal. Ordinal 6 gives 6&0x0c=4, but 6&0x03=2, so it
        // counts as careful.
        int r=rop.ordinal();
        return ((r&0x0c)==0x08) || ((r&0x03)==0x02);
    }

    private static boolean isEasyROP(GCRop rop) {
        return !isCarefulROP(rop);
    }

    /**
     * Accumulation happens only for careful ops, and then only with three or more points or round
     * caps. The bit-set groups draw each pixel once.
     */
    @Nullable
    public static SpanData miSetupSpanData(GC pGC, int npt, Drawable pDrawable) {
        // Returns null when the caller can draw directly without accumulating spans.
        if (((npt<3)&&(pGC.getCapStyle()!=CapStyle.Round))||(isEasyROP(pGC.getAlu()))) {
            return null;
        } else {
            return new MiSpanData(pDrawable,pGC);
        }
    }

}
