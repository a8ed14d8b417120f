/*
 * Composites one solid source color with a destination surface through a per-channel mask, pixel
 * by pixel, and writes the result back into the destination's int array. compose reads the
 * destination and source buffers and the mask's int data once. It falls back to the whole drawable
 * when no clip is given, then walks each clip box row by row, keeping a destination index and a
 * mask index that advance together. For each of red, green and blue it derives a weight fa from
 * the mask channel and a weight fb from 255 minus it. The mask's top byte is never read, and the
 * top byte written is always 0.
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

public class ComposeDisjointAtopReverse implements IComposer
{
    /**
     * The mask holds one int per pixel; the cast to DataBufferInt below needs an int-backed image,
     * and its width is used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage)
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
        // Only the first source pixel is read, and that one color is used for every destination
        // pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // A null clip means the whole destination drawable.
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
                // Mask pixel (0,0) lines up with destination (dstX, dstY). With dstX 10 and dstY
                // 5, a box starting at x 12 on row 7 gives index 2 * maskStride + 2. Every clip
                // box must lie inside the mask at that offset, or the array access fails or reads
                // the wrong row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x=dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //
                    //   Porter / Duff Disjoint AtopReverse
                    //
                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = (mv & 0xff);

                    // Dividing 0 by a nonzero channel gives 0, while a zero channel takes
                    // MAX_VALUE instead of dividing by zero, and the clamp below makes that 255.
                    // So fa is 255 only where the mask channel is 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB));
                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;

                    // (255 * n) / 255 is exactly n, so fb starts as 255 minus the mask channel,
                    // and the flip below turns it back into the mask channel itself.
                    int fbR = (255 * (0xff - (((mv >>> 16) & 0xff)))) / 255;
                    int fbG = (255 * (0xff - (((mv >>> 8) & 0xff)))) / 255;
                    int fbB = (255 * (0xff - ((mv & 0xff)))) / 255;
                    fbR = (fbR > 0xff ? 0 : 0xff - fbR);
                    fbG = (fbG > 0xff ? 0 : 0xff - fbG);
                    fbB = (fbB > 0xff ? 0 : 0xff - fbB);

                    // The source product is 0 in both cases of fa, so each channel is the
                    // destination weighted by the mask and rounded. For example, dest 200 under
                    // mask 128 gives (25600+127)/255 = 100.
                    int dr = ((((sv >>> 16) & 0xff) * faDivR * faR / 255) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 255;
                    if (dr > 0xff) dr = 0xff;
                    int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 255) + (((dv >>> 8) & 0xff) * fbG) + 0x7f) / 255;
                    if (dg > 0xff) dg = 0xff;
                    int db = (((sv & 0xff) * faDivB * faB / 255) + ((dv & 0xff) * fbB) + 0x7f) / 255;
                    if (db > 0xff) db = 0xff;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
