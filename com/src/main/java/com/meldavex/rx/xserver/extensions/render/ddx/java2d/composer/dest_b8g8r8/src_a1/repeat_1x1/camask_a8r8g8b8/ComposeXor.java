/*
 * Darkens a destination holding blue, green and red at bits 16, 8 and 0 using a one-bit source
 * pixel and a per-channel ARGB mask. compose reads the source bit once and composes over the
 * drawable's extents when no clip is given. It steps the destination and mask indices together
 * along each clip-box row, writing each scaled pixel back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each destination channel by 255 minus the source bit times the matching mask channel.
 */
public class ComposeXor
    implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage)
    {

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,  int srcY,  int dstX,  int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        //get mask values
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are read as tightly packed runs of width ints, and the mask data must be
        // int-backed.
        int maskStride = maskImage.getWidth();

        //fixup clip
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //process clip
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //process spans
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin lies at (dstX, dstY): dstX 10, dstY 5, stride 20 and a box
                // corner at (12, 7) give 2*20+2 = 42.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    //get alpha,red,green,blue
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //compute implied values
                    int fbR = 0xFF - sv * (mv >>> 16 & 0xFF);
                    int fbG = 0xFF - sv * (mv >>>  8 & 0xFF);
                    int fbB = 0xFF - sv * (mv >>>  0 & 0xFF);

                    //compute color values
                    int dr   = ((dv >>>  0 & 0xFF) * fbR + 127) / 255;
                    // Adding 127 rounds the division by 255 to nearest: 100 with factor 55 gives
                    // (5500+127)/255 = 22.
                    int dg   = ((dv >>>  8 & 0xFF) * fbG + 127) / 255;
                    int db   = ((dv >>> 16 & 0xFF) * fbB + 127) / 255;

                    //composite and write output color
                    int cv = (db << 16) | (dg << 8) | (dr);
                    // The top byte of the written pixel is always zero.
                    dstRawStorage[dstix] = cv;
                }
            }
        }
    }
}
