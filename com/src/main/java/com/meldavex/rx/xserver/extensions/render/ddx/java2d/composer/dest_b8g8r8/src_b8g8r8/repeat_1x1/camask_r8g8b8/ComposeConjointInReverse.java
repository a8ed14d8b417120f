/*
 * Scales each channel of an int-backed destination by the matching channel of a mask image, over
 * each box of the destination clip; no source pixel is read. A mask byte of 255 keeps a channel
 * and 0 clears it. The mask is placed at (dstX, dstY), so each clip box must lie inside it for the
 * indexes to stay in bounds.
 */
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

public class ComposeConjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(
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

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask image's width serves as its stride, so its rows are taken to be packed.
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
                // With dstX 4, dstY 0 and mask width 16, a box starting at (6, 2) begins at mask
                // index 2 * 16 + 2 = 34.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Run across the current scan line.
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix++];
                    int mv = maskRawStorage[maskix++];

                    // Each destination channel is scaled by the matching mask channel.
                    int fbDiv = 0xff;
                    // 255 * m / fbDiv equals m for every mask byte, so fb is the mask byte and the
                    // clamps never act.
                    int fbR =       (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG =       (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB =       (0xff * (mv & 0xff)) / fbDiv;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // The destination's low byte pairs with the mask's bits 16 to 23. Adding 127
                    // rounds to nearest: destination 200 and mask 64 give (12800 + 127) / 255 =
                    // 50.
                    int dr = (((dv & 0xff) * fbR) + 127) / 0xff;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 0xff;
                    int db = ((((dv >>> 16) & 0xff) * fbB) +127) / 0xff;

                    // Writes back to the pixel just read, since the read already advanced dstix;
                    // the top byte is left zero.
                    dstRawStorage[dstix-1] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
