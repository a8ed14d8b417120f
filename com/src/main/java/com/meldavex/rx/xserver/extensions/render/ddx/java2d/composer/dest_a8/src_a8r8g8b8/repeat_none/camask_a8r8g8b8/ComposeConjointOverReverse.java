/*
 * Composites a 32-bit ARGB source into an 8-bit alpha destination through a mask image with
 * conjoint OverReverse factors: the destination keeps full weight and the source is weighted by 1
 * - min(1, Da / Ma), Ma being the mask alpha. compose gathers the raw arrays and folds a negative
 * source origin into the destination origin. It clips each destination clip box to the mapped
 * source rectangle, then walks source, destination and mask indices together row by row. Colour
 * channels of source and mask are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOverReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[]         dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int            dstStride     = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer     = srcOwner.getBuffer();
        int[]          srcRawStorage = (int[])srcBuffer.getRawStorage();
        int            srcStride     = srcBuffer.getStorageStride();

        // Mask rows use the image width as stride; the mask raster must be int-backed or the cast
        // throws.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int   maskStride     = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source coordinates shift the destination and mask origin by the same amount, so
        // each pixel stays paired with its source pixel.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Do compose...
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // srcX + toDestX is the adjusted dstX, so these clamps confine each box to the area
            // the source covers in destination space.
            if (dx1 <          srcX + toDestX) dx1 =          srcX + toDestX;
            if (dy1 <          srcY + toDestY) dy1 =          srcY + toDestY;
            if (dx2 >         srcX2 + toDestX) dx2 =         srcX2 + toDestX;
            if (dy2 >         srcY2 + toDestY) dy2 =         srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int srcix  = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix  = y*dstStride + dx1;

                // The mask is indexed from the destination origin, not from the source origin.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    int sv = srcRawStorage[srcix];         // Source value: A8 R8 G8 B8.
                    int dv = dstRawStorage[dstix] & 0xff;  // Destination value: A8.
                    int mv = maskRawStorage[maskix];       // Mask: A8 R8 G8 B8.

                    int faDivA = mv >>> 24;
                    // Fa = 1 - min(1, Da / Ma) on 0..255: a zero mask alpha gives
                    // Integer.MAX_VALUE, which the next line turns into Fa = 0, leaving the
                    // destination unchanged. Example: Da = 100, Ma = 200 gives 25500 / 200 = 127,
                    // so Fa = 128.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDivA;
                    if (faA > 255) faA = 0; else faA = 255 - faA;

                    // Fb is 1, so the destination term is 255 * Da, and +0x7f rounds. With As =
                    // 200, Fa = 128, Da = 100: (25600 + 25500 + 127) / 255 = 200. With Fa = 0 this
                    // returns Da exactly, since 127 < 255.
                    int da = (((sv >>> 24) * faA + 255 * (dv & 0xff)) + 0x7f) / 0xff;

                    // Caps the result at 255 before it is narrowed to a signed byte, which the
                    // next read undoes with & 0xff.
                    if (da > 0xff) da = 0xff;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
