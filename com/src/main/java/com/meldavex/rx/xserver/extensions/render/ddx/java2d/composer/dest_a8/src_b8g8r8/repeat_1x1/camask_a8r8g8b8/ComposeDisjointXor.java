/*
 * Recomputes each 8-bit destination alpha in place by the disjoint-xor rule. It combines a source
 * factor scaled by the mask alpha with a destination factor scaled by the current alpha. compose
 * walks every clip box row by row and pairs each destination byte with the mask pixel at the same
 * offset from (dstX, dstY). A null clip is replaced by the extents of the whole drawable.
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
// Disjoint xor with an opaque source:
//
// d(Da) = min(1,(1 - Da)/Ma) + Da*min(1,(1 - Ma)/Da), clamped to 1
//
public class ComposeDisjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage)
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
                // span every clipped pixel.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // The byte is sign-extended, so every use masks it with 0xff.
                    int dv = dstRawStorage[dstix];

                    // Mask alpha (over surface)
                    int mv = maskRawStorage[maskix];

                    // Porter; Disjoint xor: Fa = min(1, (1 - Da)/Ma), Fb = min(1, (1 - Ma)/Da)
                    int faDivA = (mv >>> 24);
                    // Ma = 0 skips the division, and the factor is later multiplied by Ma, so the
                    // term vanishes. Example: Da=200 and Ma=100 give 255*55/100 = 140.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255*(255 - (dv & 0x00ff))/faDivA;
                    if (faA > 255) {
                        faA = 255;
                    }

                    int fbDiv = (dv & 0x00ff);
                    // The same guard applies for Da = 0. With Da=200 and Ma=100 this gives
                    // 255*155/200 = 197.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255*(255 - (mv >>> 24))/fbDiv;

                    if (fbA > 255) {
                        fbA = 255;
                    }

                    // Fa is weighted by the opaque source times the mask alpha (Ma) and Fb by Da.
                    // Continuing: (200*197 + 100*140 + 127)/255 = 209.
                    int da = ((mv >>> 24)*faA + (dv & 0x00ff)*fbA + 127)/255;
                    if (da > 255) {
                        da = 255;
                    }
                    // With both alphas at 255, both factors are 0 and the pixel becomes 0. With
                    // either alpha at 0, the other alpha is kept unchanged.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    // Both indexes step one pixel together.
                    maskix++;
                }
            }
        }
    }
}
