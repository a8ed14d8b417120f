/*
 * Blends an r8g8b8 source onto a b8g8r8 destination in place with a per-channel mask. Each output
 * channel is the full source channel plus the destination channel scaled by 255 minus the mask
 * channel, rounded and clamped to 255. compose clamps negative source offsets and defaults the
 * clip to the destination drawable's extents. It trims every clip box to the source footprint in
 * destination space and steps the source, destination and mask indices together across each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * Over: Fa<b>Fa = 1</b> Ba<b>Fb = (1 - Sa)</b>
 */
public class ComposeOver implements IComposer
{
    /**
     * Mask image indexed from (dstX, dstY); it must cover every destination pixel inside the
     * trimmed boxes.
     */
    private final BufferedImage maskImage;


    public ComposeOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData returns a copy of the whole raster on every call; the cast requires an
        // int-backed image, and rows are taken as width ints apart.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to 0 and the destination shifts by the same amount, e.g.
        // srcY = -4, dstY = 6 becomes 0 and 10.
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
        // Destination coordinate = source coordinate + toDest; the source index below subtracts it
        // again.
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp to [src + toDest, src2 + toDest) on each axis so source reads stay inside the
            // source extent; an empty result skips the loops.
            if (dx1 < (srcX+toDestX)) dx1 = srcX+toDestX;
            if (dy1 < (srcY+toDestY)) dy1 = srcY+toDestY;
            if (dx2 > (srcX2+toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2+toDestY)) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; ++y) {
                // Source and destination rows advance by their own strides; the mask offset is
                // relative to (dstX, dstY).
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x=dx1; x<dx2; ++x,++srcix,++dstix,++maskix) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Destination factor is 255 minus the mask channel, read as R bits 16-23, G
                    // 8-15, B 0-7.
                    int fbR = 255 - ((mv>>>(16)) & 0xff);
                    int fbG = 255 - ((mv>>>(8)) & 0xff);
                    int fbB = 255 - ((mv) & 0xff);

                    // Source red is bits 16-23 and destination red the low byte. The source is
                    // always weighted 255, so s = 100, d = 200, mask 128 gives (25500 + 25400 +
                    // 127)/255 = 200; with mask 0, s = 200 and d = 200 give 400, clamped to 255.
                    int dr = (255*((sv>>>(16)) & 0xff) + ((dv) & 0xff)*fbR + 127) / 255;
                    if (dr > 0xff) dr = 255;
                    int dg = (255*((sv>>>(8)) & 0xff) + ((dv>>>(8)) & 0xff)*fbG + 127) / 255;
                    if (dg > 0xff) dg = 255;
                    int db = (255*((sv) & 0xff) + ((dv>>>(16)) & 0xff)*fbB + 127) / 255;
                    if (db > 0xff) db = 255;

                    // Repacks blue high and red low, leaving the top byte 0.
                    int out = (db<<(16)) | (dg<<(8)) | (dr);
                    dstRawStorage[dstix] = out;
                }
            }
        }
    }
}
