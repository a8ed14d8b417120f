package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

/**
 * For an 8 bit surface.
 */
public class ByteOpaqueStippledSpanXorBgOr implements IGCOpsFillSpans {
    // The owners of the draw surface.
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;

    // The pixel data of the draw surface.
    private byte[] dstRawStorage;

    // The pixel data of the source surface.
    private int[] srcRawStorage;

    // The GC values.
    private byte reducedXor;
    private byte reducedBgXor;

    private int xBias, yBias;
    private int dirtyX1, dirtyX2;
    private int dirtyY1, dirtyY2;

    private Region compositeClip;

    // ---- instance variables for stipple and opaque stipple fills.
    private static final Set< GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin );

    protected ISurfaceBuffer src;

    // Stride in units of the size of the data.
    protected int sstride, dstride;

    protected IHasSurface surfaceSrc;
    protected int sw, sh; // stipple size

    protected Point patOriginInSrc;	// pattern origin relative to start of src
    // buffer

    // ---- ---- Instance variables for replicating the stipple ----
    protected int[] replicatedSrc;
    protected int replicatedStride;

    /**
     * Creates a span filler for an 8-bit surface.
     */
    public ByteOpaqueStippledSpanXorBgOr( ) {
    }

    /*-
     * validate
     *	 Make sure the filler is valid for this gc.
     */
    @Override
    public void
    validate( GC pGC, Set< GCChangeAttributes> stateChanges ) {
        // The reduced values are refetched on every validate. Only their low 8 bits are kept,
        // since each pixel of this surface is one byte.
        reducedXor = ( byte ) pGC.getReducedXOR();
        reducedBgXor = ( byte ) pGC.getReducedBgXOR();
        compositeClip = pGC.getBackedCompositeClip();

        // The stipple source and pattern origin are rebuilt only on the first validate or when the
        // stipple or its origin changes. Otherwise the previous ones are reused.
        if ( surfaceSrc == null ||
                Enumerations.containsAny( stateChanges, ByteOpaqueStippledSpanXorBgOr.STIPPLE_FILL_SET ) ) {
            // Any replicated copy belongs to the previous stipple, so it is dropped before the new
            // one is loaded.
            replicatedSrc = null;
            Pixmap pixmap = pGC.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // With ISurfaceBuffer, we need the (xoffset, yoffset) of the
            // destination's (0,0) relative to the source's (0,0). This is the
            // difference of the surface offsets.
            // Once that's obtained, and combined with the given pattern
            // offset, we can compute the pattern origin, relative to the
            // source surface.
            Point patternShift = getDstOriginToSurfaceOffset( pGC );
            // The pattern origin is kept in surface coordinates because execute compares it with x
            // and y after xBias and yBias are added.
            patOriginInSrc = new Point( pGC.getTileStippleOrigin().x + patternShift.x,
                    pGC.getTileStippleOrigin().y + patternShift.y );
        }
    }

    /**
     * Get the drawable's origin in surface coordinates.
     * 
     * @param gc the GC whose drawable is used
     * @return the surface position of the drawable's (0,0)
     */
    private Point getDstOriginToSurfaceOffset( GC gc ) {

        // Converting an empty rectangle at (0,0) gives where the drawable's origin falls on the
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle( 0, 0, 0, 0 ), gc );
        return new Point( dstBorderOffset.getX(), dstBorderOffset.getY() );

    }

    /*-
     * fillSpans
     *	 Fill the spans with the stipple pattern specified
     *	 in the GC, clipped to the composite clip.
     *
     * Side Effects:
     *	 Bits are drawn on the pDrawable and the drawn area is dirtied.
     */
    @Override
    public void
    fillSpans( Drawable pDraw, SpanIterator spanIterator, boolean fSorted ) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            // The source is acquired before the destination. Both are released in the finally
            // block even when drawing throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stride comes in bytes, and shifting by 2 gives 32-bit words per stipple row. For
            // example, 16 bytes gives 4 words.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null
                    ? ( int[] ) src.getRawStorage()
                            : replicatedSrc;

                    // A replicated stipple has its own row length in words.
                    if ( replicatedSrc != null ) {
                        sstride = replicatedStride;
                    }

                    surfaceOwner.acquireDrawingSurface();
                    surfaceBuffer = surfaceOwner.getBuffer();
                    dstPixelStride = surfaceBuffer.getPixelStride();
                    // The destination holds one byte per pixel, so its pixel stride is also its
                    // row length in array elements.
                    dstride = dstPixelStride;
                    dstRawStorage = ( byte[] ) surfaceBuffer.getRawStorage();

                    // [xBias, yBias] describes the drawable's offset relative
                    // to the surface (0,0) pixel. To convert drawable
                    // coordinates to surface coordinates, one should add
                    // xBias to iX and yBias to iY to obtain surface
                    // coordinates.
                    Point p = surfaceOwner.convertPointToSurface( new Point() );
                    xBias = p.x;
                    yBias = p.y;

                    // These are sentinels. If no span survives clipping, dirtyX1 stays at
                    // MAX_VALUE and nothing is dirtied.
                    dirtyX1 = Integer.MAX_VALUE;
                    dirtyY1 = Integer.MAX_VALUE;
                    dirtyX2 = Integer.MIN_VALUE;
                    dirtyY2 = Integer.MIN_VALUE;

                    // Repeat the iteration for each box in the composite clip.
                    // Each span is clipped to each clip rectangle.
                    for ( Box box : compositeClip ) {

                        // Iterate over each span.
                        spanIterator.rewind();
                        // The iterator is rewound for each clip box because every span must be
                        // tested against every box.
                        fillClippedSpans( spanIterator, box );
                    }

                    // The dirty box is in surface coordinates, so the clip is converted before the
                    // intersection.
                    if ( dirtyX1 != Integer.MAX_VALUE ) {
                        // create a box.
                        RegionWriter dirtyArea
                        = RegionFactory.getInstance().createRegionWriter( new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2 ) );
                        // intersect it with the clip list.
                        dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip ) );
                        // dirty that intersection.
                        surfaceOwner.dirtyRegion( dirtyArea );
                    }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans( SpanIterator spanIterator, Box box ) {
        while ( spanIterator.isCurrentSpanValid() ) {
            // Get the Y of the span.
            final int iY = spanIterator.getY();

            // If the span is not visible, continue.
            if ( iY < box.getY1() || iY >= box.getY2() ) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // Get the min and max X of the span.
            int iX = spanIterator.getX();
            // iMaxX is exclusive. A span at x 10 with width 5 covers 10 through 14.
            int iMaxX = iX + spanIterator.getWidth();

            // If the span is not visible, continue.
            if ( iMaxX < box.getX1() || iX >= box.getX2() ) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // Constrain [iX, iMaxX] to the visible area.
            if ( iX < box.getX1() ) {
                iX = box.getX1();
            }
            if ( iMaxX > box.getX2() ) {
                iMaxX = box.getX2();
            }

            // Adjust to surface coordinates.
            final int iXS = iY + yBias;
            final int iXF = iX + xBias;
            final int iXL = iMaxX + xBias;

            // update the dirty area.
            if ( dirtyX1 > iXF ) {
                dirtyX1 = iXF;
            }
            if ( dirtyX2 < iXL ) {
                dirtyX2 = iXL;
            }
            if ( dirtyY1 > iXS ) {
                dirtyY1 = iXS;
            }
            // Y2 is exclusive, so touching row iXS makes dirtyY2 at least iXS + 1.
            if ( dirtyY2 <= iXS ) {
                dirtyY2 = iXS + 1;
            }

            // execute!
            final int w = iMaxX - iX;

            // execute takes drawable coordinates and adds the bias itself.
            execute( iX, iY, w );

            spanIterator.advanceToNextSpan();
        }
    }

    //
    // -Begin- span processing methods
    //

    // Offset of left edge, and top edge respectively
    public void execute( int x, int y, int w ) {

        x += xBias;
        y += yBias;

        // y is fixed for the whole span, so the stipple row is found once.
        final int yOriginInSrc = GC.computeOffset( y, patOriginInSrc.y, sh );

        while ( w > 0 ) {
            // This is recomputed per segment because after the first segment x starts a new
            // stipple repeat.
            final int xOriginInSrc = GC.computeOffset( x, patOriginInSrc.x, sw );

            // Pixels until the end of the current stipple row.
            final int copyWidth = Math.min( w, sw - xOriginInSrc );

            // Each segment stops at the end of the stipple row. copyWidth is positive only while
            // xOriginInSrc is below sw; otherwise w never shrinks.
            int pdst = y * dstride + x;
            // Stipple bits are packed 32 to an int with the high bit leftmost. Column 37 is word
            // 1, bit offset 5.
            int srcOff = yOriginInSrc * sstride + ( ( xOriginInSrc ) >> 5 );
            final int srcBitOff = xOriginInSrc & 0x1f;
            int width = copyWidth; // number of source bits to copy.

            // ################### LEFT EDGE ##################
            if ( srcBitOff > 0 ) {

                final int srcWord = srcRawStorage[srcOff++];

                // With offset 5 the first mask is 1 << 26, the sixth bit from the top. At most 27
                // bits are taken, or fewer if width runs out first. The shift is at most 30, so
                // mask stays positive.
                for ( int mask = ( 1 << ( 32 - srcBitOff - 1 ) ); ( mask != 0 ) && width > 0; mask >>>= 1, width-- ) {
                    if ( ( srcWord & mask ) != 0 ) {
                        // Set stipple bits XOR the foreground and clear bits OR in the background
                        // value. The compound assignment cuts both to a byte.
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // ################### MAIN FILL LOOP ###############
            // This loop does 32 bits at one time.
            while ( width >= ByteOpaqueStippledSpanXorBgOr.CHUNK_SIZE ) {
                width -= ByteOpaqueStippledSpanXorBgOr.CHUNK_SIZE;

                final int srcWord = srcRawStorage[srcOff++];

                // HIGH_ORDER_BIT is negative as an int. The unsigned shift brings it to zero after
                // 32 steps, whereas a signed shift would keep the sign bit and never end.
                for ( int mask = ByteOpaqueStippledSpanXorBgOr.HIGH_ORDER_BIT; mask != 0; mask >>>= 1 ) {
                    if ( ( srcWord & mask ) != 0 ) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // ################### RIGHT EDGE ##################
            if ( width > 0 ) {
                // first bit that is not drawn
                final int mask = 1 << ( 32 - width - 1 );
                // Here width is 1 to 31 and the bits start at the top of a word, because either
                // the left edge used up its word or the offset was 0. With width 3 the stop mask
                // is 1 << 28, so bits 31, 30 and 29 are drawn. srcOff is not advanced because the
                // next segment recomputes it.
                final int srcWord = srcRawStorage[srcOff];

                for ( int m = ByteOpaqueStippledSpanXorBgOr.HIGH_ORDER_BIT; m != mask; m >>>= 1 ) {
                    if ( ( srcWord & m ) != 0 ) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // prepare for the next iteration.
            w -= copyWidth;
            x += copyWidth;
        }
    }

    // ------------------------
    static final int CHUNK_SIZE = 32;
    /**
     * This is the mask of the leftmost pixel in a stipple word.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;
}
