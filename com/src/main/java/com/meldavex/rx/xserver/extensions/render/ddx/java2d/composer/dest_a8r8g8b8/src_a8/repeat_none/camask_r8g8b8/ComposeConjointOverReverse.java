package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * This class implements the 'conjoint over reverse' operation in RENDER for destination being an a8r8g8b8
 * surface and source being an a8 surface
 */

public class ComposeConjointOverReverse implements IComposer {
    /**
     * Component-alpha mask, read as packed int pixels with one int per pixel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Only the destination alpha changes here. Colour channels are written back as they were read.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int  dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // get the surfaces
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // get the internal java2D buffers
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The stride is the image width, so mask rows are taken as unpadded.
        final int maskStride = maskImage.getWidth();

        // if no bounds for this picture set, then set it to cover the whole surface
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // translate the src and dstX / Y values
        if (srcX < 0) {
            // Both coordinates shift together, so toDestX is unchanged: srcX -3, dstX 10 become 0
            // and 13, an offset of 13 either way.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // get the source translations
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // since dest clip region is in surface coordinates, need to calculate disposition to get src/dest relationship
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) { // clip against each box

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clip to source extents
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

            int srcix, dstix, maskix, x, y;
            byte sv;
            int dv, mv;

            // A box clipped to an empty range draws nothing, because these loops never run.
            for (y = dy1; y < dy2; ++y) {
                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                dstix = y * dstStride + dx1;
                // The mask is indexed relative to the adjusted dstX/dstY, so mask pixel (0,0) sits
                // at that destination origin.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; ++x) {

                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // Fa per channel is 255 - 255*dA/m, floored at 0. Here m is the mask channel,
                    // and alpha uses the source alpha. A zero divisor takes MAX_VALUE, giving Fa
                    // 0.
                    int faDivA = (sv & 0xff);
                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = (mv & 0xff);

                    // For alpha the divisor is Sa: Sa 255 and dA 128 give 128, so the alpha Fa is
                    // 127.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 0xFF * (dv >>> 24) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xFF * (dv >>> 24) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xFF * (dv >>> 24) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xFF * (dv >>> 24) / faDivB;
                    faA = faA > 0xff ? 0x00 : 0xff - faA;
                    faR = faR > 0xff ? 0x00 : 0xff - faR;
                    faG = faG > 0xff ? 0x00 : 0xff - faG;
                    faB = faB > 0xff ? 0x00 : 0xff - faB;

                    // sv is masked because Java bytes are signed. The sum is rounded by +127 and
                    // then clamped. For sa 100 over dA 128: faA is 0 and (0 + 255*128 + 127)/255 = 128.
                    int da = ((sv & 0xff) * faA + 0xff * (dv >>> 24) + 0x7f) / 0xff;
                    if (da > 255) da = 255;

                    // Fb is full and the a8 source adds no colour, so colour passes through
                    // unchanged.
                    int dr = ((dv >>> 16) & 0xff);
                    int dg = ((dv >>> 8) & 0xff);
                    int db = ((dv) & 0xff);

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }

    }




}
