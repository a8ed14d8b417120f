/*
 * Scales the destination in place by a per-channel mask for one blend rule. The source's pixels
 * are never read; only its size and surface translation bound the area changed. The constructor
 * stores the mask, and compose clips every box of the destination clip to the source's footprint.
 * It then walks destination and mask rows in parallel, scaling each channel by a factor built from
 * the mask's complement and the destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
     * Mask image; compose reads its int buffer and uses its width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the mask raster on each call; the copy is only read.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) // No clip given: use the whole drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves to zero and the destination origin shifts by the same
        // amount, which also moves the mask origin below.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source drawable's size and translation still limit the boxes even though its pixels
        // go unused.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1(); // p1
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // p3
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Only destination and mask indices are kept; the mask is indexed from dstX and
                // dstY.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Dest
                    int fbDiv = (dv >>> 24); // No premuled alpha
                    // With dest alpha 0 every factor is MAX_VALUE and becomes 0 below, clearing
                    // the pixel; otherwise fbA becomes 255 and each colour factor uses 255 times
                    // the mask complement over dest alpha.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0 / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - ((mv) & 0xff))
                            / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255
                            * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255
                            * (255 - ((mv >>> 16) & 0xff)) / fbDiv;

                    // Each factor becomes 255 minus itself, or 0 when above 255, e.g. alpha 255
                    // and mask red 128 give 127, then 128.
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // For nonzero alpha, da equals the destination alpha, since (a*255+127)/255 =
                    // a; red 200 with factor 128 gives (200*128+127)/255 = 100.
                    int da = ((dv >>> 24) * fbA + 127) / 255;
                    int dr = ((dv >>> 16 & 0xff) * fbR + 127) / 255;
                    int dg = ((dv >>> 8 & 0xff) * fbG + 127) / 255;
                    int db = ((dv & 0xff) * fbB + 127) / 255;

                    // The scaled pixel overwrites the destination in place.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) |
                            (db);

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
