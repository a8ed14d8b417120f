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
 * Composer for a b8g8r8 destination with an r8g8b8 component-alpha mask. Each destination channel
 * is scaled by the inverse of the matching mask channel times the source alpha, and only pixels
 * inside the clip are written.
 */
public class ComposeDisjointXor implements IComposer
{
    private final BufferedImage maskImage;
    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * dstX and dstY place the mask's top-left pixel on the surface. Every clip box must fall
     * inside both the surface and that placed mask, or an index leaves its row or the array. A
     * null clip means the whole drawable extents.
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
                // Box coordinates are surface coordinates and the stride is counted in ints, one
                // int per pixel.
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with surface pixel (dstX, dstY), and mask rows are
                // taken to be exactly the image width long.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    // "Underlying destination, unaffected by Src's operation at current pixel
                    final int dv = dstRawStorage[dstix];

                    // "Component-alpha mask at current pixel
                    final int mv = maskRawStorage[maskix];

                    int faR, faG, faB;
                    {
                        final int faDivR = (mv >>> 16) & 0xFF;
                        final int faDivG = (mv >>>  8) & 0xFF;
                        final int faDivB = (mv >>>  0) & 0xFF;

                        faR = ((faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR);
                        faG = ((faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG);
                        faB = ((faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB);

                        if (faR > 0xff) faR = 0xff;
                        if (faG > 0xff) faG = 0xff;
                        if (faB > 0xff) faB = 0xff;
                    }

                    // This reduces to 0xFF minus the mask channel times the source alpha, so it
                    // stays in 0..0xFF. In the mask, red is in bits 16..23, the reverse of the
                    // destination layout.
                    int fbR = 0xFF * (0xFF - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255)) / 0xFF; if (fbR > 0xFF) {fbR = 0xFF;}
                    int fbG = 0xFF * (0xFF - ((sa * ((mv >>>  8) & 0xFF) + 127) / 255)) / 0xFF; if (fbG > 0xFF) {fbG = 0xFF;}
                    int fbB = 0xFF * (0xFF - ((sa * ((mv >>>  0) & 0xFF) + 127) / 255)) / 0xFF; if (fbB > 0xFF) {fbB = 0xFF;}

                    // Adding 0x7F before dividing by 0xFF rounds to nearest, so 200 * 128 gives
                    // 100 and 255 * 255 stays 255, which keeps every result within one byte.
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
