package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Alpha destination composer.<BR>
 * -source repeat NONE<BR>
 * -source format : Alpha 1Bit<BR>
 * -dest format   : Alpha 8Bits<BR>
 * -mask          : Component alpha mask b8g8r8<BR>
 * -op            : Disjoint atop
 */
public class ComposeDisjointAtop implements IComposer {

    //mask image
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {

        //surface drawables
        IDDXDrawable pDstDDX = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable pSrcDDX = srcPicture.getDrawable().getDDXDrawable();

        //dest image
        ISurfaceBuffer dstSurfaceBuffer = pDstDDX.getBuffer();
        byte[] dstpix = (byte[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        //source
        ISurfaceBuffer srcSurfaceBuffer = pSrcDDX.getBuffer();
        int[] srcpix = (int[]) srcSurfaceBuffer.getRawStorage();
        // Storage stride counts ints, so shifting by 5 gives bits per row, one bit per source
        // pixel; a stride of 3 ints gives 96 pixels per row.
        int srcStride = srcSurfaceBuffer.getStorageStride() << 5;

        //mask
        int[] mpix = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //if there is no clipping take the drawable extent
        if (dstClipOnSurface == null) {
            // With no clip the whole destination drawable is the compose area.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount so pixels stay
        // paired and source indices start at 0; srcX -3 with dstX 10 becomes srcX 0, dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        //source picture bounds including its translation
        Point pictTrans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcMaxw = srcPicture.getDrawable().getWidth() + pictTrans.x;
        int srcMaxh = srcPicture.getDrawable().getHeight() + pictTrans.y;

        //source offset to destination reference
        int srcOffsetX = dstX - srcX;
        int srcOffsetY = dstY - srcY;

        for (Box boxInDestination : dstClipOnSurface) {
            // [b]lit [b]ounds = bb

            int bbX1 = boxInDestination.getX1();
            int bbY1 = boxInDestination.getY1();
            int bbX2 = boxInDestination.getX2();
            int bbY2 = boxInDestination.getY2();


            //check top left corner of the box
            if (bbX1 < srcX + srcOffsetX) {
                // srcX + srcOffsetX equals dstX, so the box never starts before the composed area;
                // if the clamps leave an empty box the loops do nothing.
                bbX1 = srcX + srcOffsetX;
            }
            if (bbY1 < srcY + srcOffsetY) {
                bbY1 = srcY + srcOffsetY;
            }

            //check bottom right corner of the box
            if (bbX2 > (srcMaxw + srcOffsetX)) {
                bbX2 = (srcMaxw + srcOffsetX);
            }
            if (bbY2 > (srcMaxh + srcOffsetY)) {
                bbY2 = (srcMaxh + srcOffsetY);
            }

            int srcix;   // src index
            int dstix;   // dst index
            int maskix;  // mask index


            for (int y = bbY1; y < bbY2; ++y) {

                // srcix is a bit index: srcix >> 5 picks the int and 31 - (srcix & 31) puts the
                // leftmost pixel in the top bit, so srcix 33 reads bit 30 of int 1.
                srcix = (y - srcOffsetY) * srcStride + (bbX1 - srcOffsetX);
                dstix = y * dstStride + bbX1;
                // The mask origin sits at dstX, dstY, one int per pixel.
                maskix = (y - dstY) * maskStride + (bbX1 - dstX);

                for (int x = bbX1; x < bbX2; ++x) {

                    //alpha 1 bit, most significant bit first
                    int s = (srcpix[srcix >> 5] >>> (31 - (srcix & 31))) & 1;

                    //alpha 8
                    int d = dstpix[dstix];

                    //component alpha : 24 bits
                    int m = mpix[maskix];

                    //NOTE: there are some optimization to do for 0 mask
                    //      and what happen if all the pixel are on alpha mode
                    int fa;
                    int fb;
                    // The destination byte is sign-extended when read, hence the & 0xff. This
                    // equals 255 - d, so the next line leaves fa equal to the destination alpha d.
                    fa = 0xFF * (0xFF - (d & 0xff)) / 0xFF;
                    fa = fa > 0xFF ? 0 : 0xFF - fa;


                    int u = d & 0xff;
                    // u of 0 gives MAX_VALUE, clamped to 255 below; any other u gives 255 * 255 / u,
                    // clamped to 255, when s is 0, and 0 when s is 1.
                    fb = u == 0 ? Integer.MAX_VALUE : (0xFF - s * 0xFF) * 0xFF / u;
                    fb = fb > 0xFF ? 0xFF : fb;

                    // For d of 0 the result is 127 / 255 = 0; otherwise it is d, so d 200 with
                    // s 1 gives (51000 + 127) / 255 = 200.
                    int da = (s * 255 * fa + (d & 0xff) * fb + 0x7F) / 255;
                    da = da > 0xFF ? 0xFF : da; // Limit it to the required range.

                    dstpix[dstix] = (byte) da;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }//end for
    }
}
