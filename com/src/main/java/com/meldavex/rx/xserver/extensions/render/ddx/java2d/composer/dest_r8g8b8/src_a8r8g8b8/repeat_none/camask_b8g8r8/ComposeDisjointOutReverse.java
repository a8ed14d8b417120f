package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Disjoint Out-reverse per colour channel with a component-alpha mask: the r8g8b8 destination is
 * scaled by the complement of the source alpha times the mask, and the source also bounds the area.
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Acquire all of the necessary bits...
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // getData() copies the raster on every call; using the width as maskStride assumes one int
        // per pixel with no row padding.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // If no region was provided, compose over the entire drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clip the source X and destination X if srcX or srcY is less than zero
        // We want to clip them at the same time because we're going to keep the source on the destination picture the same.
        if (srcX < 0) {
            // Moving dstX with srcX keeps the mapping intact, e.g. srcX -3, dstX 10 become 0 and
            // 13.
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Right and bottom edges of the source, offset by its surface translation
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Clamping can leave a box empty, which then draws nothing.
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp left and top-most co-ordinates to the source X, Y
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            // Clamp right and bottom-most co-ordinates to the source X2, Y2
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Mask (0, 0) sits at (dstX, dstY); reads past the end of the mask throw.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);

                for (int x = dx1; x < dx2; x++) {
                    // Destination Argb Values
                    int dv = dstRawStorage[dstix];
                    // Mask Argb Values
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[srcix] >>> 24;

                    // Per-channel destination factor from the mask complement
                    int fbDiv = 255;

                    int fbR = 255 * ((255 - sa * (mv & 0xFF) / 255)) / fbDiv;
                    int fbG = 255 * ((255 - sa * ((mv >>> 8) & 0xFF) / 255)) / fbDiv;
                    int fbB = 255 * ((255 - sa * ((mv >>> 16) & 0xFF) / 255)) / fbDiv;

                    // Clamp to 255
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    // The factor is 255 minus the source alpha times the mask value: under an
                    // opaque source, mask 255 clears the channel, and mask 0 leaves it as is, since
                    // (200 * 255 + 127) / 255 = 200.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;
                    // The top byte of the result is always zero.
                    int result = (dr << 16) | (dg << 8) | db;

                    dstRawStorage[dstix] = result;

                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }

    }
}
