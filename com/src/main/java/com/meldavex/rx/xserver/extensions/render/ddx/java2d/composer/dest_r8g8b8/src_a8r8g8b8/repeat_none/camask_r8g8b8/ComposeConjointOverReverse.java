/*
 * Blends source pixels into a packed-int RGB destination surface through a per-channel mask image,
 * writing the results in place. Compose first moves a negative source origin onto the destination
 * and maps source to destination coordinates with one fixed offset. It then trims each clip box to
 * the source and walks it row by row, keeping three indices in step. Each channel mixes a source
 * factor derived from the mask with the destination at a fixed weight of 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * Mask whose red, green and blue bytes weight each channel separately; its pixel (0,0) lines
     * up with destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must keep their pixels in int arrays, or this cast throws
        // ClassCastException.
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // getData returns a copy of the mask raster, and this method only reads it; its rows are
        // taken to be exactly width ints apart.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is clamped to 0 and the destination is shifted by the same
        // amount, so srcX -3 with dstX 10 becomes 0 and 13.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Exclusive right and bottom limits of the source: the drawable size plus the returned
        // translation.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;



        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the source area in destination space; srcX + toDestX equals dstX
            // here. A box trimmed to nothing skips the row loops.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to (dstX, dstY), not to the source origin.
                int maskix = (y - dstY) * maskStride + dx1 - dstX;

                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivR = (mv >>> 16) & 0xff;
                    final int faDivG = (mv >>> 8) & 0xff;
                    final int faDivB = mv & 0xff;

                    // Mask 255 gives 65025 / 255 = 255 and then 255 - 255 = 0; mask 128 gives 508,
                    // which is over 255, so 0; mask 0 gives MAX_VALUE, also 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivB;

                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    //docomposing
                    int dr = ((sv >>> 16) & 0xff) * faR + 0xff * ((dv >>> 16) & 0xff) + 0xff / 2;
                    // Adding 127 before this division rounds to nearest: with factor 0 and
                    // destination 200, (51000 + 127) / 255 = 200.
                    dr /= 0xff;
                    dr = dr > 0xff ? 0xff : dr;

                    int dg = ((sv >>> 8) & 0xff) * faG + 0xff * ((dv >>> 8) & 0xff) + 0xff / 2;
                    dg /= 0xff;
                    dg = dg > 0xff ? 0xff : dg;

                    int db = (sv & 0xff) * faB + 0xff * ((dv) & 0xff) + 0xff / 2;
                    db /= 0xff;
                    db = db > 0xff ? 0xff : db;

                    //compose final value
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // Each row is contiguous in all three buffers, so the three indices advance
                    // together.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }

        }
    }
}
