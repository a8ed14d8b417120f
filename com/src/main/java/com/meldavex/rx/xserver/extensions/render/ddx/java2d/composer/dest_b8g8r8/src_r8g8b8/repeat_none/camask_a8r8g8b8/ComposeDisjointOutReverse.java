/*
 * Scales each destination pixel in the clipped area by the inverse of the mask, channel by
 * channel. Full mask coverage clears a channel and zero coverage leaves it as it was, e.g.
 * (d*255+127)/255 = d. Source pixels are not read; the source picture only bounds the area through
 * its origin, size and surface translation. Clip boxes are walked row by row with running
 * destination and mask indices.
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
 * Compose Disjoint Out Reverse
 */
public class ComposeDisjointOutReverse implements IComposer {
    /**
     * Mask sampled relative to (dstX, dstY); its red, green and blue bytes drive the three
     * channels.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Copied int Raster of the mask; a non-int image makes the cast throw.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip, the destination drawable's extents are used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin shifts the destination by the same amount instead.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Exclusive source edges in surface coordinates, the size plus the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Narrowing to the source span may empty a box, and then nothing is drawn for it.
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
                // Destination indices are surface coordinates; mask indices are offset by (dstX,
                // dstY).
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
                    // Because 255*k/255 is exact, fbR is 255 minus the mask channel; with byte
                    // inputs the clamp below never changes it.
                    fbR = (fb*(0xff - ((mv >>> 16)&0xff))/0xff);
                    fbG = (fb*(0xff - ((mv >>> 8)&0xff))/0xff);
                    fbB = (fb*(0xff - (mv&0xff))/0xff);

                    if (fbR > 0xff) fbR = 0xff;
                    if (fbG > 0xff) fbG = 0xff;
                    if (fbB > 0xff) fbB = 0xff;


                    // Rounded product: destination 200 under mask 55 gives (200*200+127)/255 =
                    // 157. Destination red is read from the low byte.
                    dr = ((dv&0xff)*(fbR)+0x7F)/0xFF;
                    dg = (((dv>>>8)&0xff)*(fbG)+0x7F)/0xFF;
                    db = (((dv>>>16)&0xff)*(fbB)+0x7F)/0xFF;

                    // Channels return to the positions they came from; the top byte becomes zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
