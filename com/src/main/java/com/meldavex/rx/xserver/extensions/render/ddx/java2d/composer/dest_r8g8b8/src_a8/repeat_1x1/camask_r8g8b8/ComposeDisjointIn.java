/*
 * Clears to zero every destination pixel that lies inside the clip region, walking the region box
 * by box and row by row over the destination's int array. When no clip is given, the whole
 * drawable's extents are used. The value written is the same whatever the source or mask hold.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * This class implements PictOpDisjointIn for an r8g8b8 destination with a component alpha mask.
 * Every destination pixel inside the clip is set to 0.
 */
public class ComposeDisjointIn implements IComposer
{
    /**
     * Mask read in step with the destination, one int per pixel, with its width used as its row
     * stride.
     */
    private final BufferedImage maskImage;

    /**
     * Creates a new compose disjoint.
     *
     * @param maskImage the mask image
     */
    public ComposeDisjointIn( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination storage is taken as one int per pixel, indexed by row times stride plus
        // column.
        int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ( ( DataBufferInt ) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        for( Box box: dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            int x;
            int y;
            int dstix;
            int maskix;
            int mv;

            for( y = dy1; y < dy2; y++ )
            {
                dstix = ( y * dstStride ) + dx1;
                // Mask coordinates are relative to dstX and dstY: with dstX=5, dstY=10,
                // maskStride=100, y=12 and dx1=7, the index is 2*100+2=202.
                maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );

                // Boxes are half-open, so x2 and y2 are excluded: a box from (7,12) to (10,14)
                // touches 3x2 = 6 pixels.
                for( x = dx1; x < dx2; x++ )
                {
                    mv = maskRawStorage[maskix];

                    //The result is always 0 for this operator
                    dstRawStorage[dstix] = 0;

                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
