/*
 * Raises each 8-bit destination alpha in place by the disjoint-over rule, for a fully opaque
 * source seen through a per-pixel mask alpha. compose walks every clip box row by row and pairs
 * each destination byte with the mask pixel at the same offset from (dstX, dstY). A null clip is
 * replaced by the extents of the whole drawable.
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

//
// Disjoint over with an opaque source:
//
// d(Da) = 1 + Da*min(1,(1 - Ma)/Da), clamped to 1
//
public class ComposeDisjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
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

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride assumes the mask rows have no padding.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance()
                             .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2;  ++y) {

                int dstix = y*dstStride + dx1;
                // Mask pixel (x - dstX, y - dstY) feeds destination pixel (x, y), so the mask must
                // cover every clipped pixel.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    // The byte is sign-extended, so every use masks it with 0xff.
                    int dv = dstRawStorage[dstix];

                    // Mask alpha
                    int mv = maskRawStorage[maskix];

                    // Porter; Disjoint over: Fb = min(1, (1 - Ma)/Da)
                    int fbDiv = (dv & 0x00ff);
                    // Da = 0 skips the division, and MAX_VALUE clamps to 255, which makes da equal
                    // Ma. Ma = 0 gives a factor of at least 255 before the clamp, so da stays Da.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255*(255 - (mv >>> 24))/fbDiv;
                    if (fbA > 255) {
                        fbA = 255;
                    }

                    // Multiply 0 to 1 range coverage by 0 to 255 range  source rgb
                    int da = ((mv >>> 24)*255 + (dv & 0x00ff)*fbA + 127)/255;
                    // The opaque source term is weighted by the mask alpha. Example: Da=200, Ma=100
                    // gives (25500 + 39400 + 127)/255 = 255.
                    if (da > 255) {
                        da = 255;
                    }

                    // Only the low 8 bits are stored, and readers recover 0 to 255 with 0xff.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    // The destination and mask indexes advance together, one pixel per step.
                    maskix++;

                }
            }
        }
    }
}
