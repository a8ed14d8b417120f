/*
 * Scales each destination pixel in place by 255 minus the matching channel of a component-alpha
 * r8g8b8 mask, over the part of the destination clip that the source rectangle covers. The source
 * picture gives only its size, surface translation and origin offsets for clipping; its pixels are
 * not read. Mask red in bits 16 to 23 drives the destination's low byte, and the mask's low byte
 * drives bits 16 to 23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the destination drawable's extents are walked as one area.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if (srcX < 0) {
            // Shifting the destination with the source keeps both aligned, e.g. srcX = -4 with
            // dstX = 0 becomes srcX = 0, dstX = 4.
            dstX -= srcX; // make dstX positive
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY; // make dstY positive
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source bounds, used here only for clipping.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Walk through the areas of intersection
        for (Box box : dstClipOnSurface) {
            // Each box is cut to the source rectangle in destination space and may end up empty.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Extreme case
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = ((y * dstStride) + dx1);
                // The mask is addressed from the adjusted dstX and dstY, the destination from the
                // surface origin.
                int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = 0x00FF;
                    // Each factor starts as the mask byte itself, since 255 * m / 255 = m exactly.
                    int fbR = (0xFF * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (0xFF * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (0xFF * ((mv) & 0xFF)) / fbDiv;

                    // The comparison never succeeds for byte values, so each factor becomes 255 -
                    // m: a mask channel of 255 clears the channel, and 0 leaves it at (d * 255 +
                    // 127) / 255 = d.
                    fbR = fbR > 255 ? 0 : 0xFF - fbR;
                    fbG = fbG > 255 ? 0 : 0xFF - fbG;
                    fbB = fbB > 255 ? 0 : 0xFF - fbB;

                    // A destination red of 200 under a mask red of 64 gets factor 191 and becomes
                    // (38200 + 127) / 255 = 150.
                    int dr = (((dv & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0xFF) * fbB) + 127) / 255;

                    // Written back in place with the top byte zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
