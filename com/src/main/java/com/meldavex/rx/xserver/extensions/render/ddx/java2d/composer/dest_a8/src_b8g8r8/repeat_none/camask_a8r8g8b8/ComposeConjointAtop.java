/*
 * Combines each destination alpha byte with the top-byte alpha of a packed-int mask using the
 * conjoint atop factors, and writes the result back into a one-byte-per-pixel surface inside a
 * clip region. Two factors are computed per pixel as ratios scaled to 0..255, each guarded against
 * a zero divisor. They are then summed with weights and rounded. The source picture bounds the
 * area through its size and translation, but its pixels are never read, and the mask's colour
 * channels are ignored.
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
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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

        // With no clip given, the extents of the whole destination drawable become the single
        // region that is walked.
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
                // Both indices are rebuilt at the start of each row from their strides, then step
                // by one per column.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];

                    // src * min(1, da/ma) + dst * max(0, 1 - ma/da)
                    final int mv = maskRawStorage[maskix];
                    int da;
                    {
                        {
                            int faDivA = (mv >>> 24);
                            // faA is min(255, 255 * d / ma) with truncating division, so d 100 and
                            // ma 200 give 127. A zero mask alpha falls through to MAX_VALUE and
                            // clamps to 255.
                            int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xFF)) / faDivA;  //dstA/srcA
                            if (faA > 255) {
                                faA = 255;
                            }

                            int fbA;
                            {
                                int fbDiv = (dv & 0xFF);  //avoid dividing by zero
                                // fbA is 255 minus 255 * ma / d, or 0 once that ratio passes 255.
                                // A zero destination goes through MAX_VALUE to 0. With d 200 and
                                // ma 100 the ratio is 127 and fbA is 128.
                                fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv); //srcA/dstA
                                fbA = fbA > 255 ? 0 : (255 - fbA);
                            }

                            // d 200, ma 100: faA 255, fbA 255 - 127 = 128, (25500 + 25600 + 127) /
                            // 255 = 200. d 100, ma 200: faA 127, fbA 0, (25400 + 127) / 255 =
                            // 100.
                            da = ((mv >>> 24) * faA + (dv & 0xFF) * fbA + 127) / 255; //dstA
                            if (da > 255) {
                                da = 255;
                            }
                        }
                    }

                    // At the edges, ma 0 with d above 0 gives faA 255 and fbA 255, so d is kept.
                    // With d 0 both weighted terms vanish, so 0 is stored.
                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
