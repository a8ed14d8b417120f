/*
 * Recomputes each pixel of a one-byte-per-pixel destination alpha surface inside a clip region,
 * from its own value and the alpha byte of a packed-int mask. The source picture supplies only its
 * size and surface translation, which bound the written area. Its pixels are never read, and
 * neither are the mask's colour channels. compose resolves the clip, moves negative source offsets
 * onto the destination, then walks each clip box row by row with one running index into each
 * buffer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * src: b8g8r8
 * maskImg a8r8g8b8
 * dst: a8
 */
public class ComposeAtop implements IComposer {

    /**
     * Mask read as packed ints with alpha in the top byte. compose casts its buffer to
     * DataBufferInt, which fails for any other raster type, and uses its width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        //srcRawStorage - ignored

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset moves onto the destination so that dstX - srcX stays the same:
        // srcX -5 with dstX 10 becomes srcX 0 with dstX 15.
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

            //Clip:

            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // The right and bottom limits are the source size plus its translation, mapped into
            // destination space: width 50, translation 0, srcX 5 and dstX 20 give a right limit of
            // 65. A box left empty makes the loops below run zero times.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];

                    // ma * dst + dst - dst * ma;  equivalent to:
                    // dst
                    final int mv = maskRawStorage[maskix];
                    int da;
                    {
                        int fa /*temp*/;
                        {
                            fa = dv & 0xFF;  //dstA
                            int fbA = 255 - (mv >>> 24);

                            // Adding 127 before dividing by 255 rounds to nearest. The result is
                            // (ma * d + d * (255 - ma)) / 255 = d: d 200, ma 0 gives 200; ma 255
                            // also leaves d unchanged.
                            da = ((mv >>> 24) * fa + (dv & 0xFF) * fbA + 127) / 255; //dstA
                            // The cast keeps the low eight bits, so 200 is stored as a negative
                            // byte and is read back as 200 through the & 0xFF mask.
                            if (da > 255) {
                                da = 255;
                            }
                        }
                    }

                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
