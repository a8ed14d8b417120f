package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Conjoint Out reverse. Each destination channel is scaled by Fb = 1 - min(1, source alpha times
 * mask channel / Ad), with the mask used per channel. The source picture also bounds the area drawn.
 */
public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be int-backed, or this cast fails. Each pixel is one int and each row is
        // exactly getWidth() ints long.
        int rawMask[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData(); // This is A8R8G8B8
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // Clip to the whole destination drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Both origins move by the same amount, so toDestX and toDestY stay the same and only the
        // low clamp rises. The mask origin moves with dstX and dstY.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Source extents including the surface translation
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamp the clip box to the source rectangle in destination coordinates. If the box
            // ends up empty, the loops below do nothing.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }
            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = rawMask[maskix];
                    // An Ad of 0 gives MAX_VALUE for every channel, which becomes 0 below, so
                    // those pixels are written as 0.
                    int fbDiv = (dv >>> 24);
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * (mv >>> 24) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * ((mv >>> 16) & 0xFF) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * ((mv >>> 8) & 0xFF) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * (mv & 0xFF) / fbDiv;
                    // A ratio of 255 or more means source alpha times the mask channel is at least Ad, so the channel
                    // is cleared. Mapping it to 0 also keeps MAX_VALUE out of the multiplies.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;
                    // +127 rounds to nearest. For example, source 255, Ad 255 and mask green 51 give Fb 204,
                    // and destination green 100 becomes 80.
                    int da = (((dv >>> 24) * fbA + 127) / 255);
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv & 0xFF) * fbB + 127) / 255);
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
