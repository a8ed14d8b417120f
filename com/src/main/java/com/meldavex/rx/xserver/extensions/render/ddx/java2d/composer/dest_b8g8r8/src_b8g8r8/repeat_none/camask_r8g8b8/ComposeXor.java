/*
 * Darkens the destination pixels inside the clip, channel by channel, by the inverse of a
 * per-channel mask, and never reads the source colours. The source picture is used only for its
 * size and surface offset, which limit the area written. Each destination channel is scaled by 255
 * minus the matching mask channel, using integer arithmetic that rounds to nearest. The
 * destination is stored blue-green-red from the high byte down, the mask red-green-blue, so each
 * mask channel is matched to the destination channel of the same colour.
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

public class ComposeXor implements IComposer {

    /**
     * Component-alpha mask whose pixel (0,0) lines up with destination point (dstX, dstY); its
     * width is used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // BufferedImage.getData returns a copy of the raster, so this array is only read, never
        // written back.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // With no clip given, the whole destination drawable is treated as the clip.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int dx1;
        int dy1;
        int dx2;
        int dy2;
        // A negative source origin moves the destination origin by the same amount, so the first
        // source pixel still lands where it should: srcX = -3 with dstX = 10 becomes srcX = 0 with
        // dstX = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Right and bottom source edges in surface coordinates; the translation accounts for where
        // the drawable sits on its surface.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        final int srcY2 = translation.y + srcPicture.getDrawable().getHeight();
        // Offset that maps a source coordinate to a destination coordinate; srcX + toDestX equals
        // dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            // Each clip box is cut to the source rectangle mapped into destination space. If this
            // leaves dx1 >= dx2 or dy1 >= dy2, the loops below run zero times for that box.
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
                int dstix = y * dstStride + dx1;
                // Mask position is relative to the destination origin: with dstX = 10, dstY = 4
                // and a pixel at (12, 6), the mask index is 2 * maskStride + 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Inverse mask factor: a mask channel of 0 keeps the destination channel, and
                    // 255 turns it to zero.
                    int fbR = 255 - (((mv >>> 16) & 0xff) );
                    int fbG = 255 - (((mv >>> 8) & 0xff) );
                    int fbB = 255 - ( (mv & 0xff) );
                    // Adding 127 before dividing by 255 rounds to nearest. For example,
                    // destination red 200 with mask red 128 gives fb = 127 and (25400 + 127) / 255
                    // = 100.
                    int dr = ((dv & 0xff) * fbR + 127 ) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127 ) / 255;
                    int db = (((dv >>> 16) & 0xff) * fbB + 127 ) / 255;
                    // The result is packed back with blue high and red low, and the top byte is
                    // left zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
