/*
 * Writes the conjoint reverse atop blend of each destination alpha byte and the top-byte alpha of
 * a packed-int mask back into a one-byte-per-pixel surface inside a clip region. faA shrinks
 * toward zero as the destination nears the mask alpha, while fbA grows with the
 * mask-to-destination ratio up to 255. Both division guards route a zero divisor through
 * MAX_VALUE. Only the source picture's size and translation are used, to limit the written area.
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
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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

        // Shifting a negative source offset onto the destination keeps dstX - srcX fixed, so the
        // mapping from source to destination does not change.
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

        // Each box is intersected with the source rectangle mapped into destination space. A box
        // lying outside that rectangle becomes empty and writes nothing.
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
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];

                    // src * max(0, 1 - da/ma) + dst * min(1, ma/da)
                    final int mv = maskRawStorage[maskix];
                    int da;
                    {
                        {
                            int faDivA = (mv >>> 24);
                            int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xFF)) / faDivA;  //dstA/srcA
                            // faA is 255 - 255 * d / ma, or 0 when that ratio passes 255. ma 0
                            // goes through MAX_VALUE to 0, so a pixel with no mask alpha keeps
                            // only the destination term.
                            faA = faA > 255 ? 0 : (255 - faA);

                            int fbA;
                            {
                                int fbDiv = (dv & 0xFF);  //avoid dividing by zero
                                // fbA is min(255, 255 * ma / d). d 0 takes MAX_VALUE and clamps to
                                // 255, but the destination term it weights is then 0.
                                fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv); //srcA/dstA
                                if (fbA > 255) {
                                    fbA = 255;
                                }
                            }

                            // d 100, ma 200: faA 255 - 127 = 128, fbA 255, (25600 + 25500 + 127) /
                            // 255 = 200. d at or above ma makes faA 0, leaving d * fbA / 255.
                            da = ((mv >>> 24) * faA + (dv & 0xFF) * fbA + 127) / 255; //dstA
                            // With d 0, faA is 255 and the result is exactly ma: ma 150 gives
                            // (38250 + 127) / 255 = 150.
                            if (da > 255) {
                                da = 255;
                            }
                        }
                    }

                    // The cast keeps the low eight bits. Values above 127 become negative bytes
                    // and are read back through & 0xFF.
                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
