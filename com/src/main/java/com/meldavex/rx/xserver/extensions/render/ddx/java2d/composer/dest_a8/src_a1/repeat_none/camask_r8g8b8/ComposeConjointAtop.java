/*
 * Blends a source picture of one bit per pixel into a destination of one alpha byte per pixel,
 * with conjoint atop factors built by division. The source factor is 255 times destination alpha
 * over 255, and the destination factor is 255 minus source alpha times 255 over destination alpha,
 * or 0 when that quotient exceeds 255. The constructor stores the mask image. compose reads both
 * buffers, uses the destination's full extents for a null clip, and moves a negative source origin
 * into the destination offset. It then crops each clip box to the source and steps three indices
 * per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage; //argb component alpha mask

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The destination bytes are overwritten in place, and the clip region is only iterated.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source stride is in ints, so << 5 yields bits per row; 5 ints give 160 bits, making
        // srcix a bit position.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // getData hands back a copy of the mask raster, and the cast works only when the image is
        // int-packed.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //if the rectangle to get the composition for is not defined then compose for the whole dest surface
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 with the same shift applied to the destination;
        // srcX -1 with dstX 8 becomes 0 and 9.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's far edges include the surface translation and limit the crop below.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // These offsets turn source coordinates into destination ones, so srcX + toDestX is dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //crop the clipping region with the source boundaries
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            // After cropping, a box with no width or height runs no iterations and leaves the
            // destination as it was.
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            //simulate source RGB translation. Compensates source rect translation
            for (int y = dy1; y < dy2; y++) {
                // Source row y - toDestY times bits per row, plus column dx1 - toDestX, gives the
                // first bit of the row.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to the destination origin, with rows of
                // maskStride ints.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    // srcix >> 5 selects the word, and the pixel sits at bit 31 - (srcix & 31), so
                    // srcix 33 is shifted right by 30.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1;

                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = (255);
                    // Because faDivA is 255, the factor of 255 cancels and faA equals the
                    // destination alpha; dv 90 gives 90.
                    int faA = (255 * (dv & 0xff) / faDivA);
                    if (faA > 255)faA=255;

                    // The destination alpha is the divisor for the destination factor.
                    int fbDiv = (dv & 0xff);
                    // A zero alpha would divide by zero, so Integer.MAX_VALUE is used instead, and
                    // the next step turns it into 0; with dv 0 the destination term is 0 either
                    // way.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((sv * 255 * 255) / fbDiv);
                    // For a set bit 65025/dv is above 255 for every dv below 255 (dv 254 gives 256),
                    // and dv 255 gives 255 - 255, so fbA ends at 0; a clear bit gives fbA 255.
                    fbA = fbA > 255 ? 0 : (255 - fbA);

                    // A set bit and a clear bit both keep dv; dv 90 gives (255*90+127)/255 =
                    // 90.
                    int da = (sv * 255 * faA + (dv & 0xff) * fbA + (255 / 2)) / 255;
                    if (da > 255) da = 255;
                    // The low byte of da is stored and read back as 0 to 255 through & 0xff.
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }




}
