/*
 * Composites one constant source alpha over an 8-bit alpha surface in place. Each pixel in the
 * clip becomes the source alpha plus the destination scaled by 255 minus that alpha, rounded to a
 * byte. compose walks the clip's boxes row by row, and advances destination and mask indices
 * together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOver implements IComposer {
    /**
     * Must be backed by a DataBufferInt, because compose casts its data buffer.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only the first source byte is read, so the same source alpha applies to every pixel.
        final byte sv = srcRawStorage[0];
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // No clip means the full drawable extent is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Maps destination coordinates to mask coordinates by subtracting dstX and dstY.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    int fbA, da;

                    // sv=0 gives fbA=255 and leaves each pixel unchanged: dv=77 yields
                    // (19635+127)/255 = 77. sv=255 gives fbA=0 and fills with 255.
                    fbA = 255 - (sv & 0xFF);

                    da = (255 * (sv & 0xFF)) + ((dv & 0xFF) * fbA);
                    // Rounded divide by 255: sv=200 over dv=100 gives (51000+5500+127)/255 = 222,
                    // and the clamp keeps the result within 0..255.
                    da = ((da + 0x7F) / 0xFF);
                    if (da > 255) da = 255;

                    // The cast keeps the low 8 bits, so 255 is stored as byte -1 and reads back as
                    // 255 through & 0xFF.
                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
