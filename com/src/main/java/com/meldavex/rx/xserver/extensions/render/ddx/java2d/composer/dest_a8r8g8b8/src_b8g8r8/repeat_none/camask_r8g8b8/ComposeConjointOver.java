/*
 * Composites a B8G8R8 source onto an A8R8G8B8 destination through a per-channel R8G8B8 mask using
 * conjoint Over, and writes the results straight into the destination's int storage. compose maps
 * the source bounds into destination space and clips each clip box to them. It then walks each
 * row, moving the source, destination and mask indices forward together one pixel at a time. The
 * mask image passed to the constructor is kept for every call, and it is indexed from the
 * destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOver implements IComposer {
    /**
     * Holds one coverage byte per colour channel in each int pixel. Its data buffer must be a
     * DataBufferInt, or the cast in compose throws.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage mskImage) {
        this.maskImage = mskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both raw storages are cast to int[], so each surface must hold packed 32-bit pixels.
        // Each stride is multiplied by a row number to index that array.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip makes the whole destination drawable extent the area to composite.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents()
            );
        }

        // A negative source origin is moved to zero and the destination is shifted by the same
        // amount. For example, srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so no column left
        // of the source edge is read.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adds to a source coordinate to give the destination coordinate, so srcX + toDestX equals
        // dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Shrinks the clip box to the source's extent in destination space. If the box ends up
            // empty, the row and pixel loops do not run.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y) * dstStride + (dx1);
                // The mask is positioned from the destination origin, not from the source's.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = (dv >>> 24) & 0xff;
                    int sa = 1, sr = 1, sg = 1, sb = 1;

                    // Each channel's Fb is mask*255/destAlpha. A zero destination alpha takes the
                    // MAX_VALUE branch, which later becomes 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (sa * 255 * 255) / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (sr * ((mv >>> 16) & 0xff) * 255) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (sg * ((mv >>> 8) & 0xff) * 255) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (sb * (mv & 0xff) * 255) / fbDiv;

                    // A result over 255 gives 0, and anything else gives 255 minus it. For
                    // example, mask red 128 under destination alpha 255 gives 128, so fbR is 127.
                    fbA = (fbA > 255) ? 0 : (0xff - fbA);
                    fbR = (fbR > 255) ? 0 : (0xff - fbR);
                    fbG = (fbG > 255) ? 0 : (0xff - fbG);
                    fbB = (fbB > 255) ? 0 : (0xff - fbB);

                    // fbA ends up 0 for every destination alpha (0, 1 to 254, and 255 alike), so
                    // da always comes out as 255.
                    int da = ((255 * 255) + fbA * ((dv >>> 24) & 0xff) + 127) / 255;
                    if (da > 255) da = 255;
                    // Red is the source's low byte and blue its high byte, hence the swapped
                    // shifts against the destination. Each is scaled by its mask channel.
                    int dr = (((mv >>> 16) & 0xff) * (sv & 0xff) + fbR * ((dv >>> 16) & 0xff) + 127) / 255;
                    // For example, mask red 128, source red 200, fbR 127 and destination red 100
                    // give (25600 + 12700 + 127)/255 = 150, which is below the clamp.
                    if (dr > 255) dr = 255;
                    int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + fbG * ((dv >>> 8) & 0xff) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = ((mv & 0xff) * ((sv >>> 16) & 0xff) + fbB * (dv & 0xff) + 127) / 255;
                    if (db > 255) db = 255;

                    // Repacks the channels as ARGB, then advances all three indices by one pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    srcix++; dstix++; maskix++;
                }
            }
        }
    }
}
