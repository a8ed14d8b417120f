/*
 * Fills spans on a surface with one byte per pixel by XORing each covered byte with a value cached
 * from the GC. validate must run before fillSpans, because every fill reads the XOR value and
 * composite clip that validate stores. fillSpans locks the surface and replays the whole span list
 * once per clip box; each span is clipped, offset and XORed while a shared dirty bounding box
 * grows. That box, cut down to the clip, is reported as dirty, and the surface is released even if
 * drawing fails.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.util.Set;

public class ByteSolidSpanXor implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int  dstPixelStride;
    private byte[] dstRawStorage;
    private byte reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private int dstride;

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Only the low 8 bits of the reduced XOR survive the cast, matching the one-byte pixels.
        reducedXor = (byte)gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();
    }

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
            // Converting the origin gives the drawable's offset inside the surface buffer, which
            // is added to every span so that writes land in surface coordinates.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            // These are sentinels: if no span reaches any box, dirtyX1 stays at MAX_VALUE and no
            // dirty region is reported.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
            for(Box box : compositeClip) {
                // Each pass runs the iterator to its end, so it must be rewound before the next
                // box or only the first box would be drawn.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2) );
                // The bounding box can cover gaps between clip rectangles, so it is intersected
                // with the clip in surface coordinates.
                dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip) );
                surfaceOwner.dirtyRegion( dirtyArea );
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();
            if (y >= box.getY1() && y < box.getY2()) {
                int x1 = spanIterator.getX();
                int x2 = x1 + spanIterator.getWidth();
                // For example, a span at x 5 with width 10 gives x2 15; against a box from 8 to 12
                // it is clamped to 8..12, so w is 4.
                if (x2 >= box.getX1() && x1 < box.getX2()) {
                    if (x1 < box.getX1()) {
                        x1 = box.getX1();
                    }
                    if (x2 > box.getX2()) {
                        x2 = box.getX2();
                    }
                    y += yBias;
                    x1 += xBias;
                    x2 += xBias;
                    if (dirtyX1 > x1) {
                        dirtyX1 = x1;
                    }
                    if (dirtyX2 < x2) {
                        dirtyX2 = x2;
                    }
                    if (dirtyY1 > y) {
                        dirtyY1 = y;
                    }
                    // dirtyY2 is exclusive, so a span on row 7 raises it to 8.
                    if (dirtyY2 <= y) {
                        dirtyY2 = y + 1;
                    }
                    int w = x2 - x1;
                    // With one byte per pixel, the pixel stride is also the byte stride, so row y
                    // starts at dstPixelStride * y.
                    int pdst = dstPixelStride * y + x1;
                    while(w-- > 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                        ++pdst;
                    }
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }
}
