/*
 * Fills spans with an opaque stipple on a surface that stores one byte per pixel. Pixels whose
 * stipple bit is 1 get the foreground value ORed in, and the others get the background value ORed
 * in. validate caches the GC's reduced values, its clip and, when the stipple or its origin
 * changes, the stipple and its origin in surface coordinates. fillSpans locks both surfaces, clips
 * every span against each clip box and hands it to execute, growing a bounding box of written
 * pixels that is reported as dirty before both surfaces are released.
 */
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

public class ByteOpaqueStippledSpanOrBgOr implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    //destination
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;

    //source
    private int[] srcRawStorage;

    /**
     * Only the low 8 bits of the GC's reduced XOR values survive the cast; reducedXor is ORed
     * where the stipple bit is 1, reducedBgXor where it is 0.
     */
    private byte reducedXor;
    private byte reducedBgXor;


    /**
     * Drawable-to-surface offset, read at the start of each fillSpans and added to every x and y
     * before storage is indexed.
     */
    private int xBias;
    private int yBias;

    /**
     * Bounds of written pixels in surface coordinates, with X2 and Y2 exclusive; the MAX/MIN start
     * values let the first span set all four.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
            EnumSet.of( GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin  );


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Reduced values and the clip are re-read on every validate, while the stipple below is
        // kept until it or its origin changes.
        reducedXor = (byte) gc.getReducedXOR() ;
        reducedBgXor = (byte) gc.getReducedBgXOR();

        compositeClip = gc.getBackedCompositeClip();

        //The stipple has changed
        if( surfaceSrc == null || Enumerations.containsAny( stateChanges, STIPPLE_FILL_SET ) ) {
            // Clearing the replicated copy makes fillSpans read the new stipple's own storage
            // instead of a copy of the old pattern.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Adding the drawable's offset puts the stipple origin in surface coordinates, the
            // space execute works in.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point( gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y );
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle( 0,0,0,0 ), gc );
        return new Point( dstBorderOffset.getX(), dstBorderOffset.getY() );
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        this.surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stride is in bytes and shifting by 2 converts it to ints, the unit of
            // srcRawStorage; a replicated source brings its own stride.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if( replicatedSrc != null ) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            this.dstPixelStride = surfaceBuffer.getPixelStride();
            this.dstride = dstPixelStride;
            this.dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface( new Point() );
            xBias = p.x;
            yBias = p.y;

            this.dirtyX1 =  Integer.MAX_VALUE;
            this.dirtyY1 =  Integer.MAX_VALUE;
            this.dirtyX2 =  Integer.MIN_VALUE;
            this.dirtyY2 =  Integer.MIN_VALUE;

            // Each pass consumes the iterator, so it is rewound for every clip box; a span
            // crossing several boxes is drawn once per box, each time only inside that box.
            for( Box box : compositeClip ) {
                spanIterator.rewind();
                fillClippedSpans( spanIterator, box );
            }

            // dirtyX1 still at its sentinel means no span reached any box, so nothing is marked
            // dirty.
            if ( dirtyX1 != Integer.MAX_VALUE ) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2) );
                // The bounding box can span gaps between clip boxes, so it is cut back to the clip
                // before being marked dirty.
                dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip ) );
                surfaceOwner.dirtyRegion( dirtyArea );
            }
        }
        finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while( spanIterator.isCurrentSpanValid() ) {
            int row = spanIterator.getY();
            if( row < box.getY1() || row >= box.getY2() ) {
                spanIterator.advanceToNextSpan();
                continue;
            }
            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if( lastCol < box.getX1() || x >= box.getX2() ) {
                spanIterator.advanceToNextSpan();
                continue;
            }
            // Example: a span at x=5 with width 10 ends at 15; against a box from 8 to 12 it is
            // clamped to 8..12, so 4 pixels are drawn.
            if( x < box.getX1() ) x = box.getX1();
            if( lastCol > box.getX2() ) lastCol = box.getX2();

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if ( dirtyX1 > biasCol ) dirtyX1 = biasCol;
            if ( dirtyX2 < biasLastCol ) dirtyX2 = biasLastCol;
            if ( dirtyY1 > biasRow ) dirtyY1 = biasRow;
            if ( dirtyY2 <= biasRow ) dirtyY2 = biasRow + 1;

            int width = lastCol - x;

            execute( x, row, width );

            spanIterator.advanceToNextSpan();
        }
    }


    //fg
    //dst = dst | reducedXor
    //bg
    //dst = dst | reducedBgXor

    // SOURCE
    // the pattern to be replicated
    protected ISurfaceBuffer src;
    protected int sstride;		// in units of int
    protected int dstride;		// in units of byte

    // SOURCE - NOTIFY
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    protected Point patOriginInSrc;

    // SOURCE REPLICATION
    protected int[] replicatedSrc;
    protected int replicatedStride;


    static final int CHUNK_SIZE = 32;
    /**
     * Mask for the top bit, which is the leftmost of a word's 32 pixels; the unsigned shift brings
     * the mask to 0 after 32 steps.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    public void execute( int x, int y, int width ) {
        //Note: dirty coordinate in surface
        x += xBias;
        y += yBias;

        int yOriginInSrc = GC.computeOffset( y, patOriginInSrc.y, sh );
        while( width > 0 ) {
            int xOriginInSrc = GC.computeOffset( x, patOriginInSrc.x, sw );
            // Each pass stops at the stipple's right edge and the start column is recomputed.
            // Example: sw=16, xOriginInSrc=10, width=20 draws 6 pixels, then 14 more.
            int copyWidth = Math.min( width, sw - xOriginInSrc );

            int pdst = y * dstride + x;
            // Example: xOriginInSrc=37 selects word 1 of the row (37>>5) and bit 5 of it (37&31).
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 31;
            int width_ = copyWidth;

            if( srcBitOff > 0 ) {
                int srcWord = srcRawStorage[srcOff++];
                // A start inside a word begins at mask 1<<(31-srcBitOff). With srcBitOff=5 that is
                // 1<<26, which covers up to 27 pixels and stops early when width_ reaches 0.
                for( int i = 1 << ( CHUNK_SIZE - 1 - srcBitOff ); i != 0 && width_ > 0; i >>>= 1, width_-- ) {
                    if( ( srcWord & i ) != 0 ) {
                        dstRawStorage[pdst] |= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }
            while( width_ >= CHUNK_SIZE ) {
                width_ -= CHUNK_SIZE;

                int srcWord = srcRawStorage[srcOff++];

                for( int i = HIGH_ORDER_BIT; i != 0; i >>>= 1 ) {
                    if( ( srcWord & i ) != 0 ) {
                        dstRawStorage[pdst] |= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            if( width_ > 0 ) {
                // The loop stops when the mask reaches this bit, so exactly width_ pixels are
                // written: width_=3 gives 1<<28 and visits bits 31, 30 and 29.
                int lastChunkMask = 1 << ( CHUNK_SIZE - width_ - 1 );
                int srcWord = srcRawStorage[srcOff];

                for( int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1 ) {
                    if( ( srcWord & i ) != 0 ) {
                        dstRawStorage[pdst] |= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }


}
