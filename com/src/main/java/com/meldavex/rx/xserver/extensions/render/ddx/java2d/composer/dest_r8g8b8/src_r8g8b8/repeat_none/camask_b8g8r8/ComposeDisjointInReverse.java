/*
 * Scales each destination pixel in place by a per-channel mask and never reads the source pixels.
 * The compose method takes the destination and mask int arrays and uses the destination drawable's
 * extent when no clip is given. It clips each box to the source rectangle mapped into destination
 * space, so the source still decides where pixels change. Each channel becomes destination times
 * mask over 255, rounded, and the top byte is written as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointInReverse implements IComposer {

    /**
     * Mask aligned so that its pixel (0,0) covers destination (dstX, dstY); row length is taken as
     * the image width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // for dstx/dsty
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes that miss the source area end with x1 at or past x2 or y1 at or past y2 after
            // clamping, so nothing is written for them.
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

            for (int y = dy1; y < dy2; y++) {
                // The destination index uses absolute surface coordinates, while the mask row and
                // column are measured from dstX and dstY.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // per-channel destination factors from the component-alpha mask
                    final int fbDiv = 0xFF;
                    // This is just 255 minus the mask channel, which never exceeds 255. The next
                    // step therefore always takes 255 minus it, and the factor equals the mask
                    // channel itself.
                    int fbR = (0xFF * (0xFF - (mv & 0xFF))) / fbDiv;
                    int fbG = (0xFF * (0xFF - ((mv >>> 8) & 0xFF))) / fbDiv;
                    int fbB = (0xFF * (0xFF - ((mv >>> 16) & 0xFF))) / fbDiv;
                    fbR = (fbR > 0xFF) ? 0x00 : 0xFF - fbR;
                    fbG = (fbG > 0xFF) ? 0x00 : 0xFF - fbG;
                    fbB = (fbB > 0xFF) ? 0x00 : 0xFF - fbB;
                    // For example d 200 under mask 51 gives (10200 + 127)/255 = 40; mask 0 gives 0
                    // and mask 255 keeps d.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 0xFF;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 0xFF;
                    int db = (((dv & 0xFF) * fbB) + 0x7F) / 0xFF;
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }

}
