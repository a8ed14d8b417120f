package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * A composer for destination type integer_a8r8g8b8 with a source of type integer_a8r8g8b8 with repeat
 * type none and a component mask of type integer_b8g8r8.
 */
public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;
    
    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Conjoint atop with the roles reversed, in place, per clip box. The factors come from ratios
     * of destination alpha to each channel's mask byte, clamped to 0..255.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // getData returns a copy of the mask raster on every call. The cast requires an int-backed
        // mask with rows of width ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // if the surface is not clipped we fake up a full box
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable()
                    .getDrawableExtents());
        }

        // If the origin of the source is outside of the source buffer
        // we adjust so that it is in the source buffer but we must
        // recalculate the destination x and y
        // NOTE possible protocol error - set error to match
        if (srcX < 0) {
            // Moving dst with src keeps pixels paired: srcY -2, dstY 5 becomes srcY 0, dstY 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Calculate source width and height
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // calculate the translation from source surface coordinates to
        // destination surface coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip in terms of limits of the destination
            if (dx1 < srcX + toDestX) {
                // This bound equals dstX, which also keeps the mask column non-negative. Empty
                // boxes skip the loops.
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

            // Render pixels
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y -dstY)* maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Fa = max(1 - da / sa, 0), Fb = min(1, sa / da)
                    int faDivA = (sv >>> 24);
                    // For each colour channel sa is weighted by the mask byte. Alpha divides by
                    // sa.
                    int faDivR = ((sv >>> 24) * (mv & 0xFF) + 127) / 255;
                    int faDivG = ((sv >>> 24) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    int faDivB = ((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255;
                    int faA = (faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivA));
                    // A zero divisor marks da / sa as unbounded, and it maps to 0 below. For
                    // example, da 200 with sa 255 and mask red 100 gives 510, so faR is 0; with
                    // mask red 250 it gives 204, so faR is 51.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivB));
                    // A value above 255 means da / sa exceeds 1, so max(1 - da / sa, 0) is 0.
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                                        
                    int fbDiv = (dv >>> 24);
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv));
                    // Zero destination alpha gives a factor of 1 through the sentinel. For example,
                    // sa 255 and mask red 100 with da 200 give 25500 / 200 = 127. The clamps below
                    // form min(1, sa / da).
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * (mv & 0xFF) / fbDiv));
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 8) & 0xFF) / fbDiv));
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 16) & 0xFF) / fbDiv));
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // A
                    int da = ((((sv >>> 24) * faA) + ((dv >>> 24) * fbA) + 127) / 255);
                    if (da > 255) da = 255;
                    
                    // R
                    int dr = ((((((sv >>> 16) & 0xFF) * (mv & 0xff) + 127) / 255) * faR) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    // The +127 rounds the division by 255. The two terms can reach about 510, so
                    // the clamp keeps 8 bits per channel when packed.
                    if (dr > 255) dr = 255;

                    // G
                    int dg = ((((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xff) + 127) / 255) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;

                    // B
                    int db = (((((sv & 0xFF) * ((mv >>> 16) & 0xff) + 127) / 255) * faB) + ((dv & 0xFF) * fbB) + 127) / 255;
                    if (db > 255) db = 255;

                    // Compose final color
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
