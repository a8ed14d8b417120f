/*
 * Sets every destination byte inside the clip region to 255. It visits each clip box row by row
 * alongside the int mask pixel at the same offset from (dstX, dstY). The 255*255 term settles the
 * result: for a byte of 0, fbA is 255 and the value is (65025 + 0 + 127) / 255 = 255; for any
 * other byte fbA is 0 and the value is the same.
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

public class ComposeDisjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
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
        // getData hands back a copy of the mask raster, so each call reads a fresh snapshot; the
        // raster's width serves as the int row length.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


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
                // The destination holds one byte per pixel in surface coordinates, so a row starts
                // at y times the storage stride.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for ( int x = dx1; x < dx2; ++x, ++dstix, ++maskix ) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv & 0xFF;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0 / fbDiv);
                    if ( fbA > 255 ) {
                        fbA = (255);
                    }
                    int da = (255*255 + (dv & 0xFF) * fbA + 127) / 255;
                    // Keeps the stored value within one unsigned byte before the narrowing cast.
                    if ( da > 255 )
                        da = 255;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
