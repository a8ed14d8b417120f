/*
 * Replaces each 8-bit destination alpha with the source pixel's alpha plus the old destination
 * alpha times a factor built from the mask pixel's alpha, with the sum capped at 255. compose
 * walks each destination clip box and trims it to the area the source covers once placed at the
 * destination origin. It then steps source int, destination byte and mask int indices together
 * along each row. Mask indices are relative to the destination origin. Only the top byte of each
 * source and mask int is read.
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
 * Fa = 1
 * Fb = min((1-Am)/Ad, 1), where Am is the mask alpha
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Mask read as packed ints; compose casts its buffer to DataBufferInt and uses the image width
     * as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(final BufferedImage maskImage) {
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
        // -1 with dstX 8 becomes 0 and 9.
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

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the source's placed extent; if a range becomes empty, no pixels are
            // touched.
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

                    int fbDiv = (dv & 0xff);
                    // A destination alpha of 0 takes the MAX_VALUE sentinel, which avoids dividing
                    // by zero; the factor then caps at 255, but its product with Ad 0 adds
                    // nothing, so the result is As.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (mv >>> 24))) / fbDiv);
                    fbA = (fbA > 255) ? 255 : fbA;
                    // Source alpha enters at full weight (times 255) and the destination at weight
                    // fbA, rounded; Am 255 gives factor 0, so the result is just As.
                    int da = (((sv >>> 24) * 255) + ((dv & 0xff) * fbA) + 127) / 255;
                    // The sum can pass 255: As 200, Ad 100 and Am 128 give a capped factor of 255
                    // and (51000+25500+127)/255 = 300; without this cap the byte cast would store
                    // 44.
                    da = (da > 255) ? 255 : da;

                    dstRawStorage[dstix] = (byte)da;
                    srcix++;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
