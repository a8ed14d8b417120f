/*
 * Sets every destination byte inside the clip region to 0. It walks each clip box row by row and
 * reads the int mask pixel at the same offset from (dstX, dstY). The factor fbA is 255 when the
 * byte is 0 and 0 otherwise, so the rounded product is 0 either way: a byte of 0 stays 0 and a
 * byte of 90 becomes 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // With no clip, the whole drawable is processed through one region built from its extents.
        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        // Iterate over each rectangle
        for ( Box box: dstClipOnSurface ) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // In render terms the destination is the "destination buffer" and
            // the source is the "source buffer".
            for ( int y = dy1; y < dy2; ++y ) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with surface point (dstX, dstY), so each box must lie
                // inside that footprint or the index runs past a row or the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for ( int x = dx1; x < dx2; ++x, ++dstix, ++maskix ) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv & 0xFF;
                    // Dividing 0 by a positive byte gives 0; a zero byte takes Integer.MAX_VALUE
                    // instead, which the clamp below lowers to 255.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0 / fbDiv);
                    if ( fbA > 255 ) {
                        fbA = (255);
                    }


                    int da = ((dv & 0xFF) * fbA + 127) / 255;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
