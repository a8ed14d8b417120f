/*
 * Raises each 8-bit destination alpha in place by compositing a fully opaque source through the
 * matching mask alpha. compose walks every clip box row by row and pairs each destination byte
 * with the mask pixel at the same offset from (dstX, dstY). A null clip stands for the whole
 * drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Each int is one packed mask pixel with its alpha in bits 24 to 31. The cast needs an
        // int-backed raster.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride assumes the mask rows have no padding.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance()
                             .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The box's x2 and y2 are exclusive bounds.
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2;  ++y) {

                int dstix = y*dstStride + dx1;
                // Destination (x, y) reads mask (x - dstX, y - dstY), so the mask must cover every
                // clipped pixel.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    // The byte is sign-extended, so it is masked with 0xff wherever it is used.
                    int dv = dstRawStorage[dstix];

                    // Mask alpha
                    int mv = maskRawStorage[maskix];

                    // Porter; OVER = OC + DC*(1 - OA)
                    int fbA = 255 - (mv >>> 24);
                    // The source is taken as opaque, so its term is 255 scaled by the mask alpha.
                    // The sum never exceeds 255*255, so da stays within 255. Example:
                    // Da=100, Ma=200 gives 222.
                    int da = (255*(mv >>> 24) + (dv & 0x00ff)*fbA + 127)/255;

                    if (da > 255) {
                        da = 255;
                    }

                    // Ma=0 keeps Da, Ma=255 gives 255, and Da=0 gives Ma. The byte holds the low 8
                    // bits.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    // Both indexes advance one pixel together.
                    maskix++;
                }
            }
        }
    }
}
