package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds a constant source, treated as opaque and scaled by the mask, to the destination scaled by a
 * per-channel factor from the mask and the destination alpha.
 */
public class ComposeDisjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        // Get the destination
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Grab the source raw data
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the first source element is read, so every destination pixel uses the same source
        // value.
        final int sv = srcRawStorage[0];

        // Grab the mask raw data
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Check if we do not have dst clip/region
        if (dstClipOnSurface == null)
        {
            // Acquire region for the surface
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Go through each rectangle in the destination clip
        for (Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY), and its width is the row stride.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Determine the factors
                    int fbDiv = dv >>> 24;

                    // A zero destination alpha gives MAX_VALUE, which clamps to 255 and keeps the
                    // full destination term.
                    int fbA = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - (mv & 0xff)) / fbDiv;

                    // The clamps must come before the products below; a MAX_VALUE factor would
                    // overflow int.
                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // Compute the result
                    int da = ((mv >>> 24) * 0xff + (dv >>> 24) * fbA + 0x7f)/0xff;
                    // The source alpha is the mask alpha. The clamp keeps alpha within a byte.
                    if (da > 255)da=255;
                    // Source red comes from the low byte and blue from bits 16-23. For example,
                    // source 200, mask 128, destination 100 and factor 128 give
                    // (25600+12800+127)/255 = 151; larger sums are capped at 255.
                    int dr = (((mv >>> 16) & 0xff) * (sv & 0xff) + ((dv >>> 16) & 0xff) * fbR + 0x7f)/0xff;
                    if (dr > 255) dr=255;
                    int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 0x7f)/0xff;
                    if (dg > 255) dg = 255;
                    int db = ((mv & 0xff) *((sv >>> 16) &0xff) + (dv & 0xff) * fbB + 0x7f)/ 0xff;
                    if (db > 255) db =255;

                    // Now store as int
                    final int result = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstRawStorage[dstix] = result;

                    // Advance
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
