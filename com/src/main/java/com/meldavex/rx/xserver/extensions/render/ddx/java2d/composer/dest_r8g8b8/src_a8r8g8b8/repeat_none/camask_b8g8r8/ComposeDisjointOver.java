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
 * Disjoint Over per colour channel with a component-alpha mask: source scaled by the mask plus
 * destination scaled by the complement of source alpha times mask, a8r8g8b8 onto r8g8b8.
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Acquire all of the necessary bits...
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // getData() copies the raster, so the whole mask is copied on every call; the cast needs
        // an int-backed mask.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // If no region was provided, compose over the entire drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clip the source X and destination X if srcX or srcY is less than zero
        // We want to clip them at the same time because we're going to keep the source on the destination picture the same.
        if (srcX < 0) {
            // Moving dstX with srcX keeps each source pixel on its destination pixel, e.g. srcX
            // -3, dstX 10 become 0 and 13.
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

        // A box clamped to nothing skips both loops.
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
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // The mask's pixel (0, 0) sits at (dstX, dstY), and the mask must cover every
                // clamped pixel.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Source Argb Values
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    // Mask Argb Values
                    int mv = maskRawStorage[maskix];

                    // Per-channel destination factor from the mask complement
                    int fbDiv = 255;

                    // Each factor is 255 minus the source alpha times the mask channel, so it
                    // always falls between 0 and 255.
                    int fbR = 255 * ((255 - (sv >>> 24) * (mv & 0xFF) / 255)) / fbDiv;
                    int fbG = 255 * ((255 - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255)) / fbDiv;
                    int fbB = 255 * ((255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255)) / fbDiv;

                    // Clamp to 255
                    if (fbR > 255) {
                        fbR = 255;
                    }

                    if (fbG > 255) {
                        fbG = 255;
                    }

                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // The source is weighted by the mask and fb by the source alpha, so the sum
                    // passes 255 only where a source channel exceeds the source alpha: an opaque
                    // source 100, destination 200, mask 0 gives (0 + 51000 + 127) / 255 = 200.
                    int dr = ((mv & 0xFF) * ((sv >>> 16) & 0xFF) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((mv >>> 16) & 0xFF) * (sv & 0xFF) + ((dv & 0xFF) * fbB) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    // The top byte of the result is always zero.
                    int result = (dr << 16) | (dg << 8) | db;

                    dstRawStorage[dstix] = result;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
