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
 * This class implements the 'conjoint over' operation in RENDER for destination being an a8r8g8b8
 * surface and source being an a8 surface
 */

public class ComposeConjointOver implements IComposer {
    /**
     * Component-alpha mask, read as packed int pixels with one int per pixel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Composites the a8 source onto the a8r8g8b8 destination in place, one pixel per step. The
     * mask is read from the copy that getData() returns at the start.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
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
            // Source and destination move by the same amount, so toDestX keeps its value: srcX -3,
            // dstX 10 become 0 and 13, an offset of 13 either way.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // get the source translations
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive right and bottom source edges, matching the exclusive dx2/dy2 used by the
        // loops.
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

            // A box clipped to dx1 >= dx2 or dy1 >= dy2 draws nothing, because these loops never
            // run.
            for (y = dy1; y < dy2; ++y) {
                // Row starts are recomputed from each buffer's own stride. Within a row the three
                // indices only step by one.
                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                dstix = y * dstStride + dx1;
                // The mask is indexed relative to the adjusted dstX/dstY, so mask pixel (0,0) sits
                // at that destination origin.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; ++x) {

                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];


                    // Fb per channel is 255 - Sa*m/dA, floored at 0. Here m is the mask channel
                    // (255 for alpha) and dA is the destination alpha. With Sa 255, dA 200 and m 100
                    // this gives 127, so Fb is 128. A zero dA takes MAX_VALUE, which ends as Fb 0 and
                    // avoids dividing by zero.
                    int fbDiv = dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * 255 / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 16) & 0xff) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * (mv & 0xff) / fbDiv;
                    fbA = fbA > 0xff ? 0x00 : 0xff - fbA;
                    fbR = fbR > 0xff ? 0x00 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0x00 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0x00 : 0xff - fbB;


                    // Java bytes are signed, so sv is masked with 0xff: byte -56 reads as 200.
                    // Adding 127 before dividing by 255 rounds to nearest. The sum can pass 255,
                    // hence the clamp.
                    int da = (255 * (sv & 0xff) + (dv >>> 24) * fbA + 0x7f) / 0xff;
                    if (da > 255) da = 255;

                    // The a8 source carries no colour, so each colour channel is the destination
                    // scaled by Fb. Since Fb is at most 255, the result stays within 0..255.
                    int dr = ((((dv >>> 16) & 0xff) * fbR + 0x7f) / 255);
                    int dg = ((((dv >>> 8) & 0xff) * fbG + 0x7f) / 255);
                    int db = (((dv & 0xff) * fbB + 0x7f) / 255);

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }

    }


}
