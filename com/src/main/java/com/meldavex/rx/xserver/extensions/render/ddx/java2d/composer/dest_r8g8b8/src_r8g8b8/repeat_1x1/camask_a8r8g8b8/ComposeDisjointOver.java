/*
 * Blends one solid source color over the destination inside the clip, using the mask's red, green
 * and blue as separate weights, and writes the result in place. compose loads the destination and
 * source int arrays and the mask's int data, and takes the drawable's full extents when no clip is
 * passed. It then walks every clip box row by row, stepping a destination index and a mask index
 * together. Both terms of a channel share one rounding: their sum plus 127 is divided by 255 once.
 * The mask's top byte is not read, and the top byte written is 0.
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
 * Disjoint Over composer. It adds the solid source weighted by each mask channel to the
 * destination, which is scaled by 255 minus each mask channel.
 */
public class ComposeDisjointOver implements IComposer
{
    /**
     * The mask is int-backed, one int per pixel, with rows as far apart as its width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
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
        // Only the first source pixel is read, and that one color is used at every destination
        // pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // Without a clip, the whole drawable is blended.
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
                // The mask is aligned with its pixel (0,0) at destination (dstX, dstY). A clip box
                // outside the mask at that offset makes the array access fail or read the wrong
                // row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x=dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //
                    //   Porter / Duff Disjoint Over
                    //
                    int fbR = (255 * (0xff - (((mv >>> 16) & 0xff)))) / 255;
                    int fbG = (255 * (0xff - (((mv >>> 8) & 0xff)))) / 255;
                    int fbB = (255 * (0xff - ((mv & 0xff)))) / 255;
                    // Because (255 * n) / 255 is exactly n, fb is 255 minus the mask channel, in
                    // 0..255.
                    if (fbR > 0xff) fbR = 0xff;
                    if (fbG > 0xff) fbG = 0xff;
                    if (fbB > 0xff) fbB = 0xff;

                    // The source term is scaled by the mask, so the sum stays within 255. Source
                    // 200, dest 200 and mask 0 give (0+51000+127)/255 = 200. The clamp only guards
                    // against bleeding into the next channel when packed.
                    int dr = (((((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fbR)) + 0x7f) / 255;
                    if (dr > 0xff) dr = 0xff;
                    int dg = (((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG)) + 0x7f) / 255;
                    if (dg > 0xff) dg = 0xff;
                    int db = ((((mv & 0xff) * (sv & 0xff)) + ((dv & 0xff) * fbB)) + 0x7f) / 255;
                    if (db > 0xff) db = 0xff;

                    // For a channel with source 255 over dest 0 under mask 128, the stored value
                    // is (32640+0+127)/255 = 128. With mask 255, the source alone is kept.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
