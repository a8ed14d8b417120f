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
 * Opaque stipple span filler for an 8-bit surface. Set stipple bits XOR the destination byte with
 * the foreground, and clear bits become (dst & bgAnd) ^ bgXor.
 */
public class ByteOpaqueStippledSpanXorBgSet implements IGCOpsFillSpans {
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
    /**
     * Background pixels need both bytes: (dst & reducedBgAnd) ^ reducedBgXor.
     */
    private byte reducedBgAnd;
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
    public ByteOpaqueStippledSpanXorBgSet( ) {
    }

    /*-
     * validate
     *	 Make sure the filler is valid for this gc.
     */
    @Override
    public void
    validate( GC pGC, Set< GCChangeAttributes> stateChanges ) {
        // These are refetched on every validate, and only their low 8 bits are kept because one
        // byte is one pixel here.
        reducedXor = ( byte ) pGC.getReducedXOR();
        reducedBgAnd = ( byte ) pGC.getReducedBgAND();
        reducedBgXor = ( byte ) pGC.getReducedBgXOR();
        compositeClip = pGC.getBackedCompositeClip();

        // The stipple, its size and the pattern origin are reloaded only the first time or when
        // the stipple or its origin changes.
        if ( surfaceSrc == null ||
                Enumerations.containsAny( stateChanges, ByteOpaqueStippledSpanXorBgSet.STIPPLE_FILL_SET ) ) {
            // A replicated copy made from the previous stipple must not outlive it.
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
            // The origin is stored in surface coordinates to match x and y in execute after the
            // bias is added.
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

        // An empty rectangle at (0,0) maps the drawable's origin onto the surface.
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
            // The source is acquired first, then the destination. The finally block releases both
            // even if drawing throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The byte stride divided by 4 is ints per stipple row. For example, 8 bytes gives 2.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null
                    ? ( int[] ) src.getRawStorage()
                            : replicatedSrc;

                    // A replicated stipple uses its own row length.
                    if ( replicatedSrc != null ) {
                        sstride = replicatedStride;
                    }

                    surfaceOwner.acquireDrawingSurface();
                    surfaceBuffer = surfaceOwner.getBuffer();
                    dstPixelStride = surfaceBuffer.getPixelStride();
                    // At one byte per pixel, the pixel stride equals the row length in array
                    // elements.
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

                    // While dirtyX1 is still MAX_VALUE, no span has been drawn and no region is
                    // dirtied.
                    dirtyX1 = Integer.MAX_VALUE;
                    dirtyY1 = Integer.MAX_VALUE;
                    dirtyX2 = Integer.MIN_VALUE;
                    dirtyY2 = Integer.MIN_VALUE;

                    // Repeat the iteration for each box in the composite clip.
                    // Each span is clipped to each clip rectangle.
                    for ( Box box : compositeClip ) {

                        // Iterate over each span.
                        spanIterator.rewind();
                        // Each span is tested against every clip box, so the iterator starts over
                        // for each box.
                        fillClippedSpans( spanIterator, box );
                    }

                    // The clip is converted to surface coordinates to match the dirty box.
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
            // The end is exclusive. x 4 with width 6 covers 4 through 9.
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
            // Rows are exclusive at the bottom, so row iXS requires dirtyY2 of iXS + 1.
            if ( dirtyY2 <= iXS ) {
                dirtyY2 = iXS + 1;
            }

            // execute!
            final int w = iMaxX - iX;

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

        // One stipple row serves the whole span because y does not change.
        final int yOriginInSrc = GC.computeOffset( y, patOriginInSrc.y, sh );

        while ( w > 0 ) {
            // This is redone for each segment because x has moved to the next stipple repeat.
            final int xOriginInSrc = GC.computeOffset( x, patOriginInSrc.x, sw );

            // Pixels until the end of the current stipple row.
            final int copyWidth = Math.min( w, sw - xOriginInSrc );

            // Segments end at the stipple row's end. copyWidth stays positive only while
            // xOriginInSrc is below sw.
            int pdst = y * dstride + x;
            // Column 70 maps to word 2 with bit offset 6, taking the most significant bit as
            // leftmost.
            int srcOff = yOriginInSrc * sstride + ( ( xOriginInSrc ) >> 5 );
            final int srcBitOff = xOriginInSrc & 0x1f;
            int width = copyWidth; // number of source bits to copy.

            // ################### LEFT EDGE ##################
            if ( srcBitOff > 0 ) {

                final int srcWord = srcRawStorage[srcOff++];

                // Offset 6 starts at 1 << 25 and takes at most 26 bits before the word ends. The
                // shift is at most 30, so mask stays non-negative.
                for ( int mask = ( 1 << ( 32 - srcBitOff - 1 ) ); ( mask != 0 ) && width > 0; mask >>>= 1, width-- ) {
                    if ( ( srcWord & mask ) != 0 ) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        // The & and ^ promote to int, and the cast keeps the low 8 bits for the
                        // byte pixel.
                        dstRawStorage[pdst] = ( byte ) ( ( dstRawStorage[pdst] & reducedBgAnd ) ^ reducedBgXor );
                    }
                    pdst++;
                }
            }

            // ################### MAIN FILL LOOP ###############
            // This loop does 32 bits at one time.
            while ( width >= ByteOpaqueStippledSpanXorBgSet.CHUNK_SIZE ) {
                width -= ByteOpaqueStippledSpanXorBgSet.CHUNK_SIZE;

                final int srcWord = srcRawStorage[srcOff++];

                // The unsigned shift moves the negative top bit down to zero after 32 steps. A
                // signed shift would never reach zero.
                for ( int mask = ByteOpaqueStippledSpanXorBgSet.HIGH_ORDER_BIT; mask != 0; mask >>>= 1 ) {
                    if ( ( srcWord & mask ) != 0 ) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] = ( byte ) ( ( dstRawStorage[pdst] & reducedBgAnd ) ^ reducedBgXor );
                    }
                    pdst++;
                }
            }

            // ################### RIGHT EDGE ##################
            if ( width > 0 ) {
                // first bit that is not drawn
                final int mask = 1 << ( 32 - width - 1 );
                // Remaining bits start at bit 31, either after a consumed left edge or from offset
                // 0. Width 5 stops at 1 << 26 after drawing bits 31 through 27. srcOff is left as
                // is because the next segment recomputes it.
                final int srcWord = srcRawStorage[srcOff];

                for ( int m = ByteOpaqueStippledSpanXorBgSet.HIGH_ORDER_BIT; m != mask; m >>>= 1 ) {
                    if ( ( srcWord & m ) != 0 ) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] = ( byte ) ( ( dstRawStorage[pdst] & reducedBgAnd ) ^ reducedBgXor );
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
     * This is the leftmost pixel's bit in a stipple word.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;
}
