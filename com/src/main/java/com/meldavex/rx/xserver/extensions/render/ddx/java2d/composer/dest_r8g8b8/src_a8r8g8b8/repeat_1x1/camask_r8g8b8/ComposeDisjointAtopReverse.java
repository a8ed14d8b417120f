/*
 * Blends one repeated a8r8g8b8 source pixel through a per-channel r8g8b8 mask into an
 * int-per-pixel surface, in place, for each clip box. compose reads the source's first pixel once.
 * It then walks each box row by row, stepping a surface index and a mask index together. Per
 * channel, the source alpha times the mask byte picks the factors. A nonzero product scales the
 * destination by about sa*m/255 and drops the source. A zero product writes the mask-scaled source
 * channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
     * Holds per-channel coverage in its low three bytes. The image must be int-backed for the
     * DataBufferInt cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 is read, so every destination pixel uses the same alpha (sv >>> 24) and
        // colour (low three bytes).
        int sv = srcRawStorage[0];

        // maskStride is the image width, so mask rows are indexed as width ints apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip means the whole drawable extents get composed.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();


            for (int y = dy1; y < dy2; y++)
            {
                // Indexes count ints, so surface row y starts at y*dstStride.
                final int startDstix = y * dstStride + dx1;
                // The mask origin sits at (dstX, dstY) on the surface. For example, dstX=10,
                // dstY=5, a box at (12, 7) and maskStride 100 give maskix 2*100+2 = 202.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1, dstix = startDstix; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];


                    // The mask's top byte is not used.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // Destination has no alpha channel, so (1 - destAlpha) is zero
                    int faR = ((sv >>> 24) * faDivR != 0) ? (0 / ((sv >>> 24) * faDivR)) : Integer.MAX_VALUE;
                    int faG = ((sv >>> 24) * faDivG != 0) ? (0 / ((sv >>> 24) * faDivG)) : Integer.MAX_VALUE;
                    int faB = ((sv >>> 24) * faDivB != 0) ? (0 / ((sv >>> 24) * faDivB)) : Integer.MAX_VALUE;

                    // Clamping before the multiply keeps Integer.MAX_VALUE from overflowing. fa
                    // ends as 0 for a nonzero source alpha times mask byte and 0xFF for a zero one.
                    faR = faR > 0xFF ? 0xFF : faR;
                    faG = faG > 0xFF ? 0xFF : faG;
                    faB = faB > 0xFF ? 0xFF : faB;

                    int fbDiv = 0xFF;
                    int fbR = 0xFF * (0xff - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 0xFF) / fbDiv;
                    int fbG = 0xFF * (0xff - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 0xFF) / fbDiv;
                    int fbB = 0xFF * (0xff - (sv >>> 24) * ((mv) & 0xFF) / 0xFF) / fbDiv;

                    // fb ends equal to sa*m/0xFF, since fbR is 0xFF - sa*m/0xFF and never exceeds
                    // 0xFF.
                    fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
                    fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
                    fbB = fbB > 0xFF ? 0 : 0xFF - fbB;


                    // Adding 0x7F rounds the divide by 0xFF to nearest. The source is scaled by its
                    // mask byte, so a zero mask byte yields 0. Otherwise, under a nonzero source
                    // alpha, the result is d*fb/0xFF, e.g. an opaque source, d=200, m=128 gives
                    // (25600+127)/255 = 100.
                    int dr = ((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF * faR + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    // With a zero source alpha, fb is 0 and fa 0xFF, so s=200, m=255 gives 200 and
                    // the destination is dropped. The clamp keeps each channel in one byte so the
                    // shifts below don't spill into the next channel.
                    if (dr > 0xFF) dr = 0xFF;

                    int dg = ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF * faG + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    if (dg > 0xFF) dg = 0xFF;

                    int db = ((((sv) & 0xFF) * faDivB + 0x7F) / 0xFF * faB + ((dv) & 0xFF) * fbB + 0x7F) / 0xFF;
                    if (db > 0xFF) db = 0xFF;

                    // Only three channels are packed, so the stored top byte is 0.
                    int viewColor = (dr << 16) | (dg << 8) | (db);

                    dstRawStorage[dstix] = viewColor;
                }
            }
        }


    }
}
