/*
 * Fills every destination byte inside the clip region with 255. It walks each clip box row by row
 * alongside the int mask pixel at the same offset from (dstX, dstY). faA comes out as 255 minus
 * the byte, and adding the byte back gives 255: a byte of 40 yields 215 + 40 = 255.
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

public class ComposeSaturate implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        // The byte index for a pixel is y times this stride plus x, with x and y in surface
        // coordinates taken from the clip boxes.
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if ( dstClipOnSurface == null ) {
            // A null clip is replaced by the drawable's extents.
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
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for ( int x = dx1; x < dx2; ++x, ++dstix, ++maskix ) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (255);
                    // 255 times (255 - d), divided by 255, is exactly 255 - d, which lies within
                    // 0..255 for any unsigned byte d.
                    int faA = ((255 * (faDivA - (dv & 0xFF))) / 255);
                    if (faA > 255)
                        faA = 255;
                    // The factor is added straight to the byte without a /255 rescale or rounding
                    // term; the clamp below caps the sum at one byte.
                    int da = faA + (dv & 0xFF);
                    if ( da > 255 )
                        da = 255;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
