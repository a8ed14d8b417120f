package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composer that scales each destination channel by 0xFF minus the matching mask channel times the
 * source alpha. Full coverage under an opaque source clears the channel, zero coverage keeps it,
 * and only clipped pixels change.
 */
public class ComposeXor implements IComposer
{
    private final BufferedImage maskImage;
    public ComposeXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Clip boxes must lie inside the surface and inside the mask placed at (dstX, dstY). A null
     * clip stands for the whole drawable extents.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        if (dstClipOnSurface == null)
        {
            // "if compositing wasn't clipped, then limit modification to the destination drawable's extents
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            // "clip bounds of the current clip region
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) aligns with surface pixel (dstX, dstY), and mask rows are taken
                // as the image width long.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);                
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    // "Underlying destination, unaffected by Src's operation at current pixel
                    final int dv = dstRawStorage[dstix];

                    // "Component-alpha mask at current pixel
                    final int mv = maskRawStorage[maskix];

                    // "Destination factor from the inverse of the mask's per-channel coverage
                    final int fbR = (0xFF - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255));
                    final int fbG = (0xFF - ((sa * ((mv >>>  8) & 0xFF) + 127) / 255));
                    final int fbB = (0xFF - ((sa * ((mv >>>  0) & 0xFF) + 127) / 255));

                    // Destination red is in the low byte, mask red in bits 16..23. The 0x7F bias
                    // rounds to nearest, so 200 with mask 127 and an opaque source gives 100 and
                    // each result fits one byte.
                    final int dr = (((dv >>>  0) & 0xFF) * fbR + 0x7F) / 0xFF;
                    final int dg = (((dv >>>  8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    final int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;

                    // "set the destination pixel
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr << 0);
                }
            }
        }
    }
}
