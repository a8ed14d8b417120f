package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composites one source pixel through a per-channel mask. Destination and source hold red in the
 * low byte and blue in bits 16-23, while the mask holds red in bits 16-23, so channels pair across
 * swapped byte positions.
 */
public class ComposeAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtop(
        BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
        Picture srcPicture,
        Picture dstPicture,
        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 of the source is read, so every destination pixel uses the same source
        // color and srcX and srcY do not change the result.
        int sv = srcRawStorage[0];

        // The cast requires an int-backed mask image. getData copies the whole image on each call,
        // and the copy is only read.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // The destination surface is the whole thing if no clip is set.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box: dstClipOnSurface)
        {
            // Box edges x2 and y2 are exclusive, so a box with x1 equal to x2 writes nothing.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();


            // For each scan line within the clipped region
            for (int y = dy1; y < dy2; y++)
            {
                // 'ix' is the index into the data
                // for the left most pixel we need to process.
                int dstix = y * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY) and its rows are exactly its width apart.
                // Every clip box must therefore lie inside the mask's area, or this index falls
                // outside the array or into another row.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Run across the current scan line.
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix++];
                    int mv = maskRawStorage[maskix++];

                    // Opaque source: each channel is src * mask channel + dst * (1 - mask channel).
                    int fbR = 0xff-((mv >>> 16) & 0xff);
                    int fbG = 0xff-((mv >>> 8) & 0xff);
                    int fbB = 0xff-(mv & 0xff);

                    // Adding 127 before dividing by 255 rounds to nearest. For example, src 100,
                    // dst 200 and mask 128 give (12800 + 25400 + 127) / 255 = 150. The sums stay
                    // within 255; the clamps only guard the range.
                    int dr = (((0xff - fbR) * (sv & 0xff)) + (((dv & 0xff)*fbR)) + 127) / 0xff;
                    if (dr > 0xff) dr = 0xff;
                    int dg = (((0xff - fbG) * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff)*fbG) + 127) / 0xff;
                    if (dg > 0xff) dg = 0xff;
                    int db = (((0xff - fbB) * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff)*fbB) +127) / 0xff;

                    if (db > 0xff) db = 0xff;

                    // dstix has already advanced, so dstix-1 is the pixel read above. The top byte
                    // is written as zero.
                    dstRawStorage[dstix-1] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
