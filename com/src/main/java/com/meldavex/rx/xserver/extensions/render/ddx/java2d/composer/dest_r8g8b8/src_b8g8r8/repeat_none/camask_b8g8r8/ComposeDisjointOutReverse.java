/*
 * Scales each destination pixel in place by the inverse of a per-channel mask image; no source
 * pixels are read. The source picture's size and surface translation, together with the origins,
 * only bound the area. Boxes from the clip region, or from the destination drawable's extents when
 * it is null, are cut to that area. Each remaining row is scanned with paired destination and mask
 * indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOutReverse implements IComposer {

    /**
     * This is an int-packed mask aligned so that its pixel 0,0 sits at the destination point dstX,
     * dstY.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // The mask raster is copied once per call, and the image must be int-backed for the cast.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Apply and Clip the coordinates of the source drawing region.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Only the source's size and translation matter here, because its pixels are never read.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth () + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1(); // left
            int dy1 = box.getY1(); // top
            int dx2 = box.getX2(); // right
            int dy2 = box.getY2(); // bottom

            // Cuts the box to where the source would land. An empty box is skipped by the loops.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {

                int dstix = y * dstStride + dx1;
                // The mask row is measured from the shifted dstY and the column from dstX.
                int maskix = (y-dstY       )*maskStride + (dx1-dstX       );

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel destination factor from the inverted component-alpha mask.
                    int fbDiv = 255;
                    // The factor is exactly 255 - m, so it never exceeds 255 and the clamps below
                    // leave it unchanged. For example, mask 55 gives factor 200.
                    int fbR = (255 * (255 - (mv&0xFF))      ) / fbDiv ;
                    int fbG = (255 * (255 - ((mv>>>8)&0xFF))) / fbDiv ;
                    int fbB = (255 * (255 - ((mv>>>16)&0xFF))) / fbDiv;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    // With d = 200 and factor 200, (40000 + 127) / 255 = 157. A mask channel of
                    // 255 zeroes the channel, while 0 leaves it unchanged.
                    int dr = (((dv>>>16)&0xFF) * fbR + 127) / 255;
                    int dg = (((dv>>>8)&0xFF) * fbG + 127) / 255;
                    int db = ((dv&0xFF) * fbB + 127) / 255;
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
                }
            }

        }
    }
}
