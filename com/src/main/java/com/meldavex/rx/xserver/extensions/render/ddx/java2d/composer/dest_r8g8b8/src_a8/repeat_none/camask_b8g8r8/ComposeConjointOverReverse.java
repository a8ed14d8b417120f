/*
 * Rewrites each destination pixel inside the destination clip, cut to the source rectangle at the
 * destination offset, with its own red, green and blue bytes and the top byte set to 0. The clip
 * defaults to the whole destination drawable, a negative source offset shifts the destination
 * origin, and the source contributes only its size and surface translation. The mask is read at
 * each pixel's offset from the destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOverReverse implements IComposer
{
    /**
     * Mask with one packed int per pixel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the raster; the cast needs an int-backed mask, whose row length is taken
        // as its width.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // No clip means the whole drawable extent, still limited to the source rectangle
            // below.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // make sure we do not read outside the bounds of the the src image
        // e.g. do not read (-x,-y)
        if (srcX < 0) {
            // srcX = -5 with dstX = 2 becomes srcX = 0, dstX = 7, keeping both origins aligned.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source edges: width or height plus the source surface translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // SourceInvariant, so basicaly the src-pixel depends on the alpha-mask
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            //make sure we stay within the src rectangle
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
                // Destination row start, with the stride counted in ints.
                int dstix = y * dstStride + dx1;
                // Mask row and column are counted from the shifted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // 255x255 = 65025
                    // 65025/255 = 255
                    int faDivR = (mv & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255*255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255*255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255*255 / faDivB;
                    // inverse the division
                    faR = faR > 255 ? 0 : (255 - faR);
                    faG = faG > 255 ? 0 : (255 - faG);
                    faB = faB > 255 ? 0 : (255 - faB);

                    // the destination is kept unchanged
                    int dr = ((dv>>>16) & 0xFF);
                    int dg = ((dv>>> 8) & 0xFF);
                    int db = ((dv>> 0) & 0xFF);
                    // Only bits 0 to 23 are repacked: 0x80102030 is written back as 0x00102030.
                    dstRawStorage[dstix] = (dr<<16 | dg<<8 | db);
                }
            }
        }
    }
}
