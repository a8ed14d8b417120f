/*
 * Composites a source picture into a destination surface one pixel at a time, weighting each
 * colour channel by the matching channel of a mask image held from construction. compose reads the
 * int arrays behind the destination and source buffers and the mask. It then walks each box of the
 * destination clip, trimmed to the area the source covers, and writes source colour scaled by a
 * factor derived from the mask. Source and mask carry red in bits 16 to 23, while destination
 * pixels are written with red in the low byte and blue in bits 16 to 23.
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

public class ComposeConjointIn implements IComposer {
    /**
     * Mask whose pixels are addressed relative to the destination origin (dstX, dstY), with its
     * width used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The buffers must expose int[] storage, or this cast throws ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable extent is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination origin shifts by the same
        // amount; srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Maps a source coordinate to a destination coordinate, so srcX + toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the clip box to the source rectangle placed in destination space; if this
            // leaves dx1 >= dx2 or dy1 >= dy2, the loops below run zero times.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The trimmed box starts at or after (dstX, dstY), so mask offsets start at zero.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = (mv) & 0xFF;
                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero, and
                    // the clamp below brings it to 255; mask 128 gives 65025 / 128 = 508, also
                    // clamped to 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);
                    if (faR > 0xFF) faR = 0xFF;
                    if (faG > 0xFF) faG = 0xFF;
                    if (faB > 0xFF) faB = 0xFF;

                    // Rounded scaling: source red 100 with factor 255 gives (25500 + 127) / 255 =
                    // 100.
                    int dr = ((((sv >>> 16) & 0xFF) * faR) + 127 /* round */) / 255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG) + 127 /* round */) / 255;
                    int db = (((sv & 0xFF) * faB) + 127 /* round */) / 255;

                    // Packs blue high and red low, leaving the top byte zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }

}
