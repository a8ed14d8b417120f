/*
 * Blends a single source colour onto an int-backed destination through a per-channel mask image,
 * over each box of the destination clip. Only the first pixel of the source buffer is read, so one
 * colour is used at every position. For each channel, the source is weighted by the mask byte and
 * the destination by 255 minus it, and the sum is rounded and divided by 255. The mask's origin
 * sits at (dstX, dstY), so each clip box must lie inside it.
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

public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(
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
        // The source buffer must hold at least one int pixel, and its bytes are paired with the
        // destination's in the same order.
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
                // Maps the box's left edge into mask space at row y - dstY and column dx1 - dstX,
                // with the mask width as its stride.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Run across the current scan line.
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix++];
                    int mv = maskRawStorage[maskix++];

                    // Per channel: fa = min(1, 1/mask) on the source times mask, fb = 1 - mask.
                    int faDivR =    ((mv >>> 16) & 0xff);
                    int faDivG =    ((mv >>> 8) & 0xff);
                    int faDivB =    (mv & 0xff);
                    // 0xfe01 is 255 * 255. A mask byte is at most 255, so 65025 / m is at least
                    // 255 (m = 255 gives exactly 255), and m = 0 takes Integer.MAX_VALUE. After
                    // the clamps below, fa is 255 for every mask value.
                    int faR =       faDivR == 0 ? Integer.MAX_VALUE : 0xfe01 / faDivR;
                    int faG =       faDivG == 0 ? Integer.MAX_VALUE : 0xfe01 / faDivG;
                    int faB =       faDivB == 0 ? Integer.MAX_VALUE : 0xfe01 / faDivB;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    int fbDiv = 0xff;
                    // Multiplying by 255 and then dividing by fbDiv gives back the mask byte,
                    // which is never above 255, so fb ends as 255 - m. For example, mask 128 gives
                    // fb 127.
                    int fbR =       (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG =       (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB =       (0xff * (mv & 0xff)) / fbDiv;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // With fa at 255 this is the plain atop sum: src 100, dst 200 and mask 128
                    // give (12800 + 25400 + 127) / 255 = 150. The clamps only guard the range.
                    int dr = (((sv & 0xff) * faDivR * faR / 0xff) + (((dv & 0xff)*fbR)) + 127) / 0xff;
                    if (dr > 0xff) dr = 0xff;
                    int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 0xff) + (((dv >>> 8) & 0xff)*fbG) + 127) / 0xff;
                    if (dg > 0xff) dg = 0xff;
                    // In the source term, the / 0xff cancels fa's 255, leaving source times mask.
                    // The largest intermediate product, 255 * 255 * 255, fits in an int.
                    int db = ((((sv >>> 16) & 0xff) * faDivB * faB / 0xff) + (((dv >>> 16) & 0xff)*fbB) +127) / 0xff;

                    if (db > 0xff) db = 0xff;

                    // Repacks the three bytes in destination order with the top byte zero, writing
                    // back to the pixel just read.
                    dstRawStorage[dstix-1] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
