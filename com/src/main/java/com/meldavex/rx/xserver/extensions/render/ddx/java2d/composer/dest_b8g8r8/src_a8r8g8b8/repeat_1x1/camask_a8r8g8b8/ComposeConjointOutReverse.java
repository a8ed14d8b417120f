package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each channel of the b8g8r8 destination by 255 minus the source alpha times the matching
 * component-alpha mask channel. Only the alpha of the 1x1 source pixel is read.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The source repeats a single pixel; only its alpha is used.
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int srcAlpha = ((int[]) srcBuffer.getRawStorage())[0] >>> 24;

        // The mask must be backed by a DataBufferInt, and its width is taken as the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            // If no clip, use the entire destination as the region
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask pixel (x - dstX, y - dstY) pairs with destination pixel (x, y). Clip boxes
                // must stay inside the mask.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel destination factor from the component-alpha mask
                    int fbDiv = 255;
                    // sa * m / 255 never exceeds 255, so the clamp below never fires and each factor
                    // is 255 - sa * m / 255. For example, an opaque source and a mask of 64 give 191.
                    int fbR = srcAlpha * (mv >>> 16 & 0xff) / fbDiv;
                    int fbG = srcAlpha * (mv >>> 8 & 0xff) / fbDiv;
                    int fbB = srcAlpha * (mv & 0xff) / fbDiv;

                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Destination is b8g8r8, so red is in the low byte
                    int dr = ((dv & 0xff) * fbR + 127) / 255;
                    // Rounded to nearest: destination 128 with factor 191 gives (24448 + 127) /
                    // 255 = 96. A mask channel of 0 leaves the channel unchanged.
                    int dg = ((dv >>> 8 & 0xff) * fbG + 127) / 255;
                    int db = ((dv >>> 16 & 0xff) * fbB + 127) / 255;

                    // The high byte is written as zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
