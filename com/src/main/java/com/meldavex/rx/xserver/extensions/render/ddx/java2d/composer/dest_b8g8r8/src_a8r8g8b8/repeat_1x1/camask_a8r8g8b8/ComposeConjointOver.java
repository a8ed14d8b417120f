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
 * Adds the single-pixel source scaled by each component-alpha mask channel to the b8g8r8
 * destination scaled by 255 minus the source alpha times that mask channel. Each channel is
 * clamped to 255.
 */
public class ComposeConjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source is one pixel read once. srcX and srcY have no effect on it.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Single pixel has no stride
        int sv = srcRawStorage[0];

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
                // Mask pixel (x - dstX, y - dstY) pairs with destination pixel (x, y). The mask
                // width serves as its stride.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel destination factor from the component-alpha mask
                    int fbDiv = 255;
                    // Source alpha times m over 255 never passes 255, so each factor becomes
                    // 255 minus that product and the clamp to 0 never fires.
                    int fbR = (sv >>> 24 & 0xff) * (mv >>> 16 & 0xff) / fbDiv;
                    int fbG = (sv >>> 24 & 0xff) * (mv >>> 8 & 0xff) / fbDiv;
                    int fbB = (sv >>> 24 & 0xff) * (mv & 0xff) / fbDiv;

                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Destination is b8g8r8, so red is in the low byte
                    int dr = ((mv >>> 16 & 0xff) * (sv >>> 16 & 0xff) + (dv & 0xff) * fbR + 127) / 255;
                    // The sum can pass 255 when a source channel exceeds the source alpha, so
                    // each channel is clamped to 255.
                    if (dr > 255)
                        dr = 255;
                    int dg = ((mv >>> 8 & 0xff) * (sv >>> 8 & 0xff) + (dv >>> 8 & 0xff) * fbG + 127) / 255;
                    if (dg > 255)
                        dg = 255;
                    int db = ((mv & 0xff) * (sv & 0xff) + (dv >>> 16 & 0xff) * fbB + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // The high byte is written as zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
