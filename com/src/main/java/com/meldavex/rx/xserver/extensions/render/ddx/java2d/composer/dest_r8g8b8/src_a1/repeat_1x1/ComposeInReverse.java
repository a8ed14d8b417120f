/*
 * Keeps or clears each destination pixel in the working region by one bit of the source's first
 * storage element. compose reads the destination's int storage and stride, uses the drawable's
 * full extents when the region is null, turns that bit into a factor of 0 or 255, and multiplies
 * each colour channel of every pixel in each box by it with rounding, writing back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region workingDstRegion, int srcXPicOffset, int srcYPicOffset, int dstXPicOffset, int dstYPicOffset) {
        IDDXDrawable dstDDXBuffer = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXBuffer = src.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurface = dstDDXBuffer.getBuffer();
        int[] inDstData = (int[]) dstSurface.getRawStorage();
        int dstPitch = dstSurface.getStorageStride();

        ISurfaceBuffer srcSurface = srcDDXBuffer.getBuffer();
        int[] srcData = (int[]) srcSurface.getRawStorage();

        // Bit 31 of element 0, shifted down unsigned, makes srcAlpha 0 or 1.
        int srcAlpha = srcData[0]>>>31;

        int dstRed, dstGreen, dstBlue;
        int dstFactor;

        if(workingDstRegion==null) {
            workingDstRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box box : workingDstRegion) {
            int srcX = box.getX1();
            int srcY = box.getY1();
            int dstX = box.getX2();
            int dstY = box.getY2();

            for (int y = srcY; y < dstY; y++) {
                int in = y * dstPitch + srcX;

                for (int z = srcX; z < dstX; z++) {
                    // srcAlpha 1 gives factor 255, so the pixel is kept; srcAlpha 0 gives factor
                    // 0, so the pixel becomes 0.
                    dstFactor = srcAlpha*255;

                    dstRed = inDstData[in];
                    dstGreen = (dstRed>>>8)&0xFF;
                    dstBlue = dstRed & 0xFF;
                    dstRed = (dstRed>>>16)&0xFF;

                    // Adding 127 before dividing by 255 rounds to nearest; a channel of 200 with
                    // factor 255 gives (51000+127)/255 = 200.
                    dstRed = (dstRed * dstFactor + 127) / 255;
                    dstGreen = (dstGreen * dstFactor + 127) / 255;
                    dstBlue = (dstBlue * dstFactor + 127) / 255;

                    // Only red, green and blue are packed back, so bits 24 to 31 of each written
                    // pixel are 0.
                    inDstData[in++] = (dstRed<<16) | (dstGreen<<8) | (dstBlue);
                }
            }
        }
    }
}
