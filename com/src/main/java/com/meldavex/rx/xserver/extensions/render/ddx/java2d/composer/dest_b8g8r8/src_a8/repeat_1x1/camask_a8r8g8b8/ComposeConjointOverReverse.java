/*
 * Passes each destination pixel in a clip through with its three colour bytes unchanged, so the
 * drawn result is the old destination. The walk mirrors the other composers in this package: the
 * mask image is indexed from the destination origin, clip boxes are visited row by row, and a null
 * clip widens to the drawable's extents. Each pixel is rewritten from its own low 24 bits.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * ComponentAlpha Src:A8         Mask:A8R8G8B8 Dest:24
 * <pre>
 * fb:      1
 * </pre>
 */
public class ComposeConjointOverReverse
    implements IComposer
{

    /**
     * Mask image given at construction, read through a copied Raster with rows getWidth ints
     * apart.
     */
    private final BufferedImage maskImage;


    public ComposeConjointOverReverse( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }


    /**
     * The source picture is never read, so srcPicture, srcX and srcY do not affect the result.
     */
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
        int dstY )
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        DataBufferInt buffer = ( DataBufferInt ) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = buffer.getData();
        final int maskStride = maskImage.getWidth();

        if ( dstClipOnSurface == null ) {
            // Without a clip every pixel of the drawable is visited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        for ( Box box : dstClipOnSurface ) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = ( y * dstStride ) + dx1;
                // Mask offset relative to (dstX, dstY), stepping alongside dstix.
                int maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ ) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivR = ( mv >>> 16 ) & 0xff;
                    int faDivG = ( mv >>> 8 ) & 0xff;
                    int faDivB = mv & 0xff;
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : 255 * 255 / faDivB;
                    faR = ( faR > 255 ) ? 0 : 0xff - faR;
                    faG = ( faG > 255 ) ? 0 : 0xff - faG;
                    faB = ( faB > 255 ) ? 0 : 0xff - faB;

                    // The channels are taken out as they are, with no scaling.
                    int dr = ( dv & 0xff );
                    int dg = ( ( dv >>> 8 ) & 0xff );
                    int db = ( ( dv >>> 16 ) & 0xff );
                    // Reassembling from the three low bytes zeroes bits 24-31, so a pixel
                    // 0xFF102030 becomes 0x00102030 and one with a zero top byte stays the same.
                    dstRawStorage[dstix] = ( db << 16 ) | ( dg << 8 ) | dr;
                }
            }
        }
    }

}
