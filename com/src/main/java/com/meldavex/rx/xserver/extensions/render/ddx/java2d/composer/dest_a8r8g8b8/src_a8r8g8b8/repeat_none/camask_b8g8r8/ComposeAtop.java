package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * A composer for destination type integer_a8r8g8b8 with a source of type integer_a8r8g8b8 with repeat
 * type none and a component mask of type integer_b8g8r8.
 */
public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Blends the source atop the destination in place, one clip box at a time, weighting each
     * colour channel by its own mask byte.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // getData returns a copy of the mask raster, so the copy is made on every call. The cast
        // requires an int-backed mask, and rows are read as runs of width ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // if the surface is not clipped we fake up a full box
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable()
                    .getDrawableExtents());
        }

        // If the origin of the source is outside of the source buffer
        // we adjust so that it is in the source buffer but we must
        // recalculate the destination x and y
        // NOTE possible protocol error - set error to match
        if (srcX < 0) {
            // Shifting dst by the same amount keeps each source pixel paired with its destination
            // pixel, e.g. srcX -3, dstX 10 becomes srcX 0, dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Calculate source width and height
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // calculate the translation from source surface coordinates to
        // destination surface coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip in terms of limits of the destination
            if (dx1 < srcX + toDestX) {
                // srcX + toDestX equals dstX, so this clip also keeps the mask column dx1 - dstX
                // at zero or above. A box clipped to nothing skips the loops.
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
            
            // Render pixels
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y -dstY)* maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // Fa = da, Fb = 1 - sa (times the mask channel for the colours)
                    int fa = (dv >>> 24);
                    // The unsigned shifts keep alpha in 0..255. The mask's low byte weights red,
                    // bits 8-15 green and bits 16-23 blue. With fbA 1 - sa the alpha stays da,
                    // up to rounding.
                    int fbA = 255 - (sv >>> 24);            // NOTE: for fbA the mask is not used to calculate
                    int fbR = 255 - ((sv >>> 24) * (mv & 0xFF) + 127) / 255;
                    int fbG = 255 - ((sv >>> 24) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    int fbB = 255 - ((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255;

                    // A
                    int da = ((((sv >>> 24) * fa) + ((dv >>> 24) * fbA) + 127) / 255);
                    if (da > 255) da = 255;
                    
                    // R
                    int dr = ((((((sv >>> 16) & 0xFF) * (mv & 0xFF) + 127) / 255) * fa) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    // The source colour is weighted by its mask channel. Adding 127 before
                    // dividing by 255 rounds instead of truncating: sr 200, da 128, dr 100, sa and
                    // mask red 255 give (25600 + 0 + 127) / 255 = 100. The clamp keeps each
                    // channel in 8 bits when packed.
                    if (dr > 255) dr = 255;

                    // G
                    int dg = ((((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * fa) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;

                    // B
                    int db = (((((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * fa) + ((dv & 0xFF) * fbB) + 127) / 255;
                    if (db > 255) db = 255;

                    // Compose final color
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
