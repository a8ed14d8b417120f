/*
 * Darkens a b8g8r8 destination surface in place by the inverse of a per-channel mask image,
 * multiplying each channel by (255 - mask)/255 with rounding. The source picture supplies only its
 * size and surface translation. After negative source offsets are clamped and a missing clip
 * defaults to the whole destination drawable, those values trim each clip box to the area the
 * source would cover.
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
 * Out Reverse: Fa<b>Fa = 0</b> Ba<b>Fb = 1 - Sa</b>
 */
public class ComposeOutReverse implements IComposer
{
    /**
     * Mask image, indexed from (dstX, dstY) in destination space; it must span every trimmed box.
     */
    private final BufferedImage maskImage;


    public ComposeOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the whole raster per call; the cast needs an int-backed image, and the
        // stride assumes rows exactly width ints apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source start to 0 shifts dstX equally so toDestX below is unchanged.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's right and bottom limits including the surface
        // translation; nothing else from the source is used.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Restrict the box to the source footprint in destination space; an empty box leaves
            // the loops with nothing to do.
            if (dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
            if (dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
            if (dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Inverse mask: mask 0 gives fb = 255 and keeps the channel, mask 255 gives 0
                    // and clears it.
                    int fbR = 255 - ((mv >>> (16)) & 0xff);
                    int fbG = 255 - ((mv >>> (8)) & 0xff);
                    int fbB = 255 - ((mv) & 0xff);

                    // Destination red is the low byte and blue bits 16-23; e.g. d = 200, mask 64
                    // gives fb = 191 and (38200 + 127)/255 = 150. The product never exceeds
                    // 255*255, so no clamp is needed.
                    int dr = (((dv) & 0xff) * fbR + 255 / 2) / 255;
                    int dg = (((dv >>> (8)) & 0xff) * fbG + 255 / 2) / 255;
                    int db = (((dv >>> (16)) & 0xff) * fbB + 255 / 2) / 255;

                    // Repacked blue high, red low, top byte 0.
                    int out = (db << (16)) | (dg << (8)) | (dr);
                    dstRawStorage[dstix] = out;
                }
            }
        }
    }
}
