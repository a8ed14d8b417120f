/*
 * Overwrites each 8-bit destination alpha with the source pixel's alpha times a factor built from
 * the mask pixel's alpha and the old destination alpha. The old destination value feeds only that
 * factor. compose walks each box of the destination clip and trims it to the area the source
 * covers once placed at the destination origin. It then steps three indices together along each
 * row: source ints, destination bytes and mask ints. The mask is indexed relative to the
 * destination origin, so mask pixel (0,0) lines up with dstX, dstY. Only the top byte of each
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
 * Fa = max(1 - (1-Ad)/Am, 0), where Am is the mask alpha
 * Fb = 0
 */
public class ComposeDisjointIn implements IComposer {
    /**
     * Mask read as packed ints; compose casts its buffer to DataBufferInt and uses the image width
     * as the row stride, so any other buffer type makes the cast fail.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(final BufferedImage maskImage) {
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
        // The destination must be stored one byte per pixel and the source (below) one int per
        // pixel, or these casts throw ClassCastException.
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

        // A negative source origin moves to 0 and shifts the destination origin by the same
        // amount, so srcX -3 with dstX 10 becomes srcX 0 with dstX 13; the skipped columns are
        // never drawn.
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

            // Trims the box to the source's placed extent; if a range becomes empty, the loops
            // below run zero times.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
           
            for (int y = dy1; y < dy2; ++y)
            {
                // Subtracting the offset maps the destination column back to the source, while the
                // mask index is taken from the shifted dstX, dstY.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = (mv >>> 24);
                    // A mask alpha of 0 takes the MAX_VALUE sentinel, which skips the division and
                    // falls into the >255 branch, giving factor 0; Ad 128 with Am 255 gives
                    // 255*127/255 = 127, so the factor is 255-127 = 128.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv & 0xff))) / faDivA);
                    faA = (faA > 255) ? 0 : (255 - faA);
                    // Rounded product on the 0..255 scale: As 200 with factor 128 gives
                    // (25600+127)/255 = 100.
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
