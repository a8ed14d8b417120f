/*
 * Scales each 8-bit destination alpha in place by the disjoint out-reverse factor taken from the
 * mask alpha. compose walks every clip box row by row and pairs each destination byte with the
 * mask pixel at the same offset from (dstX, dstY). The new alpha depends only on the current
 * destination alpha and the mask alpha.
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
// Disjoint out reverse:
//
// d(Da) = Da*min(1,(1 - Ma)/Da)
//
public class ComposeDisjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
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
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable is composed.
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
                // Destination pixel (x, y) reads mask pixel (x - dstX, y - dstY), so the mask must
                // cover every clipped pixel.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // The byte is sign-extended here, which is why every use below masks it with
                    // 0xff.
                    int dv = dstRawStorage[dstix];

                    // Mask alpha (over surface)
                    int mv = maskRawStorage[maskix];

                    // Porter; Disjoint out reverse: Fb = min(1, (1 - Ma)/Da)
                    int fbDiv = (dv & 0x00ff);
                    // Da = 0 skips the division, and MAX_VALUE is clamped to 255, so that pixel
                    // stays 0. Example: Da=200 and Ma=100 give 255*155/200 = 197, and then da =
                    // (200*197 + 127)/255 = 155.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255*(255 - (mv >>> 24))/fbDiv;
                    if (fbA > 255) {
                        fbA = 255;
                    }

                    // Multiply 0 to 1 range coverage by 0 to 255 range  dest rgb
                    // This needs to round both the 255 divisor AND the value returned from it to the nearest whole integer.
                    int da = ((dv & 0x00ff)*fbA + 127)/255;

                    // Da and fbA are each at most 255, so da is at most 255 and fits the byte,
                    // which is read back unsigned through 0xff.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }



}
