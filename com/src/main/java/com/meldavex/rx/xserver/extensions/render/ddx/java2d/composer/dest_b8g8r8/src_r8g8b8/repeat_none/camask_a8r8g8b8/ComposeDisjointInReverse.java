/*
 * Scales each destination pixel in the clipped area by the mask, channel by channel, so only the
 * part the mask covers remains; source pixels are never read. The source picture still fixes where
 * drawing happens through its origin, size and surface translation, which bound each clip box.
 * Boxes are walked row by row with running destination and mask indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Compose Disjoint In Reverse operation
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * Mask sampled relative to (dstX, dstY); only its red, green and blue bytes are used.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Copied int Raster of the mask, indexed with the image width as row stride; a non-int
        // image makes the cast throw.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination instead, keeping the
        // source-to-destination offset unchanged.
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
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping to the source span can empty a box, in which case no row runs.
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
                // Destination indices use surface coordinates directly; mask indices are relative
                // to the mask origin at (dstX, dstY).
                int dstix = (y * dstStride + dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int fbR;
                    int fbG;
                    int fbB;
                    int dv = dstRawStorage[dstix];
                    int fb;
                    int dr;
                    int dg;
                    int db;
                    int mv = maskRawStorage[maskix];


                    fb = 0xff;
                    // 255*k/255 is exact, so fbR is 255 minus the mask channel; the next step
                    // turns it back into the mask channel itself, e.g. mask 128 gives 127 and then
                    // 128.
                    fbR = (fb*(0xff - ((mv >>> 16)&0xff))/0xff);
                    fbG = (fb*(0xff - ((mv >>> 8)&0xff))/0xff);
                    fbB = (fb*(0xff - (mv&0xff))/0xff);

                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // Rounded scaling of the destination by the mask: red 200 under mask 128 gives
                    // (25600+127)/255 = 100. Destination red is read from the low byte.
                    dr = ((dv&0xff)*(fbR)+0x7F)/0xFF;
                    dg = (((dv>>>8)&0xff)*fbG+0x7F)/0xFF;
                    db = (((dv>>>16)&0xff)*fbB+0x7F)/0xFF;

                    // Channels go back to the positions they were read from, with the top byte set
                    // to zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
