/*
 * Composites the single source pixel over each destination pixel in place. Per channel, the source
 * colour weighted by the mask is added to the destination channel, scaled by one minus source
 * alpha times mask over destination alpha. compose reads the source pixel once, then walks every
 * box of the clip region row by row, or the drawable's extents when the clip is null. It fetches
 * the mask pixel at the destination position minus dstX and dstY. Each factor is clamped to
 * 0..255, and each sum is rounded and capped at 255 before the four bytes are packed back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Adds the 1x1 source colour, weighted by the mask, to the destination, scaled by one minus source
 * alpha times mask over destination alpha, channel by channel.
 */
public class ComposeConjointOver implements IComposer {

    /**
     * Component-alpha mask; the raster must be backed by a DataBufferInt and its width is used as
     * the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, com.meldavex.rx.xserver.dix.region.Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable dddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        // Only index 0 of this drawable's buffer is read.
        final IDDXDrawable ssddxDrawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer buffer = dddxDrawable.getBuffer();

        final int[] dstRawStorage = (int[])buffer.getRawStorage();
        final int dstStride    = buffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = ssddxDrawable.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // 1x1 repeating source: a single pixel value
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix   = (y * dstStride + dx1);
                // The mask index advances with the destination index along a row and is recomputed
                // for each row from dstX and dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix++];

                    int fbDiv;
                    int fbA = 0;
                    int fbR = 0;
                    int fbG = 0;
                    int fbB = 0;

                    // all factors are divided by the destination alpha
                    fbDiv = (dv >>> 24); fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv);
                    // Zero destination alpha sends every quotient through MAX_VALUE to factor 0,
                    // so only the mask-weighted source is written.
                    fbR = (fbDiv == 0)  ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 16) & 0xFF) / fbDiv);
                    fbG = (fbDiv == 0)  ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 8) & 0xFF) / fbDiv);
                    fbB = (fbDiv == 0)  ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 0) & 0xFF) / fbDiv);


                    // fbA is one minus source alpha over destination alpha, clamped at 0, so an
                    // opaque destination stays opaque. Colour example: alpha 255 and mask red 100
                    // give fbR = 155.
                    fbA = (fbA > 0xFF) ? 0 : (0xFF - fbA);
                    fbR = (fbR > 0xFF) ? 0 : (0xFF - fbR);
                    fbG = (fbG > 0xFF) ? 0 : (0xFF - fbG);
                    fbB = (fbB > 0xFF) ? 0 : (0xFF - fbB);

                    // The source alpha enters at full weight, without the mask. Source alpha 128
                    // over destination alpha 255 gives quotient 128, fbA 127 and
                    // (32640+32385+127)/255 = 255.
                    int da = ((255 * (sv >>> 24) + (dv >>> 24) * fbA + 127) / 255);
                    if (da > 0xFF) {
                        da = 0xFF;
                    }
                    // The sum can pass 255, hence the cap. Source red 200 under mask red 255 plus
                    // destination red 200 at factor 155 gives (51000+31000+127)/255 = 322 before
                    // capping. Source red 50 instead gives (12750+31000+127)/255 = 172.
                    int dr = ((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 127) / 255);
                    if (dr > 0xFF) {
                        dr = 0xFF;
                    }
                    // Green and blue follow the red pattern, each using its own mask byte and
                    // factor.
                    int dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127) / 255);
                    if (dg > 0xFF) {
                        dg = 0xFF;
                    }
                    int db = ((((mv >>> 0) & 0xFF) * ((sv >>> 0) & 0xFF) + ((dv >>> 0) & 0xFF) * fbB + 127) / 255);
                    if (db > 0xFF) {
                        db = 0xFF;
                    }

                    // After the caps every channel lies in 0..255, so the shifts cannot overlap.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
