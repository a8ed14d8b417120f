/*
 * Writes the result of a per-channel masked blend of one solid source color into every destination
 * pixel inside the clip. compose loads the destination and source int arrays and the mask's int
 * data, and falls back to the drawable's full extents if the clip is null. It then steps through
 * every clip box row by row, advancing a destination index and a mask index together. The mask's
 * alpha byte is not read, and the packed result has a top byte of 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Disjoint Out composer. It writes the solid source weighted by the mask and by fa, which is only
 * non-zero where the mask value is 0, so every channel is written as 0. Destination pixels are
 * never read.
 */
public class ComposeDisjointOut implements IComposer
{
    /**
     * The mask is read as one int per pixel, with its width used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is a single pixel: index 0 is read once and used for every destination pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // With no clip, the whole drawable is written.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                // The mask is placed with its pixel (0,0) at destination (dstX, dstY). For
                // example, dstX 4, dstY 3 and a box from x 6 on row 3 give mask index 2. A box
                // outside the mask at that offset makes the array access fail or read another row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x=dx1; x < dx2; x++)
                {
                    int mv = maskRawStorage[maskix];

                    //
                    //   Porter / Duff Disjoint Out
                    //
                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = (mv & 0xff);

                    // A zero channel takes MAX_VALUE instead of dividing by zero, while a nonzero
                    // one gives 0/faDiv = 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB));
                    // The clamp turns MAX_VALUE into 255, so fa is either 0 or 255.
                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;

                    // fa is 255 only where the mask channel is 0, and there the source weighted by
                    // the mask is 0, so the channel is 0. For example, (0+127)/255 = 0.
                    int dr = ((((sv >>> 16) & 0xff) * faDivR * faR / 255) + 0x7f) / 255;
                    int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 255) + 0x7f) / 255;
                    int db = (((sv & 0xff) * faDivB * faB / 255) + 0x7f) / 255;

                    // The store replaces the whole destination int, including its top byte.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
