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
 * Writes a scaled copy of the single source pixel into every clipped destination pixel without
 * reading the destination.
 */
public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(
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
        // Only element 0 of the source is used, for every pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // The destination surface is the whole thing if no clip is set.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box: dstClipOnSurface)
        {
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
                // The mask origin is at (dstX, dstY) with rows its width apart, so clip boxes must
                // lie inside the mask area.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Run across the current scan line.
                for (int x = dx1; x < dx2; x++)
                {
                	int mv = maskRawStorage[maskix++];

                    // Each channel is src * mask * min(1, 1/mask); the destination is not read.
                    int faDivR =    ((mv >>> 16) & 0xff);
                    int faDivG =    ((mv >>> 8) & 0xff);
                    int faDivB =    (mv & 0xff);
                    // 0xfe01 is 255 * 255, and a zero channel takes MAX_VALUE instead of dividing
                    // by zero. Channels never exceed 255, so quotients are never below 255 and fa
                    // is always 255 after the clamp.
                    int faR =       faDivR == 0 ? Integer.MAX_VALUE : 0xfe01 / faDivR;
                    int faG =       faDivG == 0 ? Integer.MAX_VALUE : 0xfe01 / faDivG;
                    int faB =       faDivB == 0 ? Integer.MAX_VALUE : 0xfe01 / faDivB;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // With fa at 255 each channel comes out as the source weighted by the mask
                    // channel: src 100 and mask 128 give (12800 + 127) / 255 = 50.
                    int dr = (((sv & 0xff) * faDivR * faR / 0xff) +127) / 0xff;
                    int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 0xff) + 127) / 0xff;
                    int db = ((((sv >>> 16) & 0xff) * faDivB * faB / 0xff) +127) / 0xff;


                    // The destination is not read here, so the index advances on the write itself.
                    dstRawStorage[dstix++] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
