/*
 * Overwrites each 8-bit destination alpha with the source pixel's alpha times a factor capped at
 * 255, built from the old destination alpha and the mask pixel's alpha. compose walks each
 * destination clip box and trims it to the area the source covers once placed at the destination
 * origin. It then steps the source int, destination byte and mask int indices together along each
 * row. Mask indices are relative to the destination origin. Only the top byte of each source and
 * mask int is read.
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

/**
 * Fa = min((1-Ad)/Am, 1), where Am is the mask alpha
 * Fb = 0
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask read as packed ints; compose casts its buffer to DataBufferInt and uses the image width
     * as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must hold one byte per pixel and the source one int per pixel, or these
        // casts throw ClassCastException.
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to 0 and shifts the destination origin equally, e.g. srcX
        // -4 with dstX 6 becomes 0 and 10.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates; srcX + toDestX equals dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the source's placed extent; an empty result leaves the loops with
            // nothing to do.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
           
            for (int y = dy1; y < dy2; ++y)
            {
                // The source index maps the destination column back through the offset; the mask
                // index uses the shifted destination origin.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = (mv >>> 24);
                    // A mask alpha of 0 takes the MAX_VALUE sentinel, which avoids the division
                    // and is then capped at 255, so the source alpha passes through unchanged.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv & 0xff))) / faDivA);
                    // Example: Ad 128 with Am 200 gives 255*127/200 = 161, which stays below the
                    // cap.
                    faA = (faA > 255) ? 255 : faA;
                    // As 255 with factor 161 gives (41055+127)/255 = 161; the +127 rounds to
                    // nearest, and factor 255 returns As exactly.
                    int da = ((sv >>> 24) * faA + 127) / 255;

                    dstRawStorage[dstix] = (byte)da;
                    srcix++;
                    ++dstix;
                    ++maskix;
                }
            }
        }

    }
}
