/*
 * Draws a list of points by turning each point into a one-pixel-wide span and passing the whole
 * set to the GC's fillSpans. The GC is switched to Solid fill and revalidated before drawing.
 * Afterwards its previous fill style is restored and revalidated, so the caller gets the GC back
 * as it was. When the GC uses mi translation, the drawable's origin is added to every point.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyPoint;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiPolyPoint implements IGCOpsPolyPoint {
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    }

    @Override
    public void polyPoint(@NotNull final Drawable pDrawable, @NotNull final GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        // The flag tells the point iterator whether coordinates are relative to the previous point
        // (Previous) or absolute.
        final LISTofPOINT.PointIterator iterator=pptInit.getIterator(mode== CoordinateMode.Previous);
        FillStyle fsOld=pGC.getFillStyle();

        if (pGC.getFillStyle()!=FillStyle.Solid) {
            pGC.changeFillStyle(FillStyle.Solid);
            pGC.validateGC(pDrawable);
        }

        // The adapter reads the point iterator live, so advancing or rewinding the spans moves
        // that same point cursor; the translation offset is captured once, when the adapter is
        // built.
        SpanIterator spanIterator=new SpanIterator() {
            private final int drawX=pGC.isMiTranslate() ? (int) pDrawable.getX() : 0;
            private final int drawY=pGC.isMiTranslate() ? (int) pDrawable.getY() : 0;

            @Override
            public void rewind() {
                iterator.rewind();
            }

            @Override
            public int getX() {
                return iterator.getX()+drawX;
            }

            @Override
            public int getY() {
                return iterator.getY()+drawY;
            }

            @Override
            public int getWidth() {
                return 1;
            }

            @Override
            public boolean isCurrentSpanValid() {
                return iterator.isCurrentPointValid();
            }

            @Override
            public void advanceToNextSpan() {
                iterator.advanceToNextPoint();
            }

            @Override
            public int getCount() {
                return pptInit.nPoints();
            }
        };
        pGC.fillSpans(pDrawable,spanIterator,false);

        if (fsOld!=FillStyle.Solid) {
            pGC.changeFillStyle(fsOld);
            pGC.validateGC(pDrawable);
        }
    }
}
