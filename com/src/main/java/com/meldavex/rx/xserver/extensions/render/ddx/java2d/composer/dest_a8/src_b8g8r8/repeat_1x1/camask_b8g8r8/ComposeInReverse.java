/*
 * Rewrites each destination byte inside the clip region with its own value, scaled by a full
 * factor of 255 and rounded, so the surface keeps its contents. Clip boxes are walked row by row,
 * with an int mask pixel taken at the same offset from (dstX, dstY).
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

public class ComposeInReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage)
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


        // A null clip means the drawable's full extents, turned into a single region.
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
                // Mask row y - dstY and column dx1 - dstX put mask pixel (0,0) at surface point
                // (dstX, dstY); boxes outside that footprint index past a row or the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for ( int x = dx1; x < dx2; ++x, ++dstix, ++maskix ) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbA = (255);


                    // The +127 rounds the division by 255. A byte of 200 gives (51000 + 127) / 255
                    // = 200, and since 127 is below 255, every byte maps back to itself.
                    int da = ((dv & 0xFF) * fbA + 127) / 255;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
