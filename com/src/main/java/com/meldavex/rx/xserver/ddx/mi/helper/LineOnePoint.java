/*
 * Draws one pixel at x,y in the given pixel value, switching the GC foreground and revalidating
 * before drawing, then restoring it afterwards. Solid fills use polyPoint in Origin mode with the
 * coordinates as given. Other fill styles fill a single one-pixel span, adding the drawable's
 * origin first when isMiTranslate is set.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import org.jetbrains.annotations.NotNull;

public class LineOnePoint {
  private LineOnePoint() {}

  public static void miLineOnePoint(@NotNull Drawable pDraw, @NotNull GC pGC, int pixel, int x, int y) {
    int oldFgPixel = pGC.getFgPixel();

    if (pixel != oldFgPixel) {
      pGC.changeForeground(pixel);
      pGC.validateGC(pDraw);
    }

    if (pGC.getFillStyle() == FillStyle.Solid) {
      pGC.polyPoint(pDraw, CoordinateMode.Origin, new LISTofPOINT(new short[] {(short) x, (short) y}));
    } else {
      if (pGC.isMiTranslate()) {
        x += pDraw.getX();
        y += pDraw.getY();
      }
      Spans spans = new Spans(1);
      spans.append(new Span(x, y, 1));
      pGC.fillSpans(pDraw, spans, true);
      spans.xfree();
    }

    if (pixel != oldFgPixel) {
      pGC.changeForeground(oldFgPixel);
      pGC.validateGC(pDraw);
    }
  }
}
