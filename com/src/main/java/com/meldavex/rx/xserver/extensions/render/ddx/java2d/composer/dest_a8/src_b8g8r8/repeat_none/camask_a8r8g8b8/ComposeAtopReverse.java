/*
 * Replaces each pixel of a one-byte-per-pixel destination alpha surface inside a clip region with
 * the reverse atop blend of that value and the alpha byte of a packed-int mask. The source
 * picture's width, height and translation only bound the area; no source pixel is read. Clip,
 * offset handling and the per-box walk match the other composers here, and the blend weights are
 * built from d and its complement.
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
public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        // Pixel (x, y) sits at y * dstStride + x, and the row loop below recomputes its start
        // index from this stride for every row.
        final int dstStride = surfaceBuffer.getStorageStride();

        //srcRawStorage - ignored

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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

        // srcX + toDestX reduces to dstX, so each box is cut to start no further left or higher
        // than the destination origin. That keeps the mask offsets computed per row non-negative.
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
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // After the offset shift, mask pixel (0, 0) lines up with the destination origin,
                // so the mask is indexed relative to dstX and dstY.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];

                    // dst * ma + src * ma * (1 - dst) equivalent to:
                    // src + dst * (ma - sa)
                    final int mv = maskRawStorage[maskix];
                    int da;
                    {
                        int fa /*temp*/;
                        {
                            // Result is (ma * (255 - d) + d * ma) / 255, rounded. d 100, ma 200 gives
                            // (31000 + 20000 + 127) / 255 = 200. d 0 gives ma.
                            fa = 255 - (dv & 0xFF);
                            int fbA = mv >>> 24;
                            da = (fbA * fa + (dv & 0xFF) * fbA + 127) / 255;  //dstA
                            if (da > 255) {
                                da = 255;
                            }
                        }
                    }

                    // Because fa + d sums to 255, the stored value is the mask alpha for any d: ma
                    // 0 clears the pixel and ma 255 fills it.
                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
