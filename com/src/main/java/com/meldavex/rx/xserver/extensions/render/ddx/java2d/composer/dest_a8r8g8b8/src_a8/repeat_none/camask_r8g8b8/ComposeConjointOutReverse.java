package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Scales destination pixels in place by 255 minus per-channel factors from the source alpha and the
 * mask. The source also bounds the area.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * The mask must be int-backed for the DataBufferInt cast in compose.
     */
    public ComposeConjointOutReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // TODO: Should technically be intersected with
        // the draw region of srcPicture.

        // Without a clip, compose over the whole destination drawable.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0)
        {
            // Shifting dstX with srcX keeps toDestX fixed and skips columns before the source. The
            // mask origin moves with dstX.
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source edges limit which destination pixels change.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            // Clip operation to the given clip rects.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip operation to the source picture.
            if (dx1 < srcX + toDestX)
            {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY)
            {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX)
            {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY)
            {
                dy2 = srcY2 + toDestY;
            }

            // Compose the result.
            for (int y = dy1; y < dy2; y++)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask is addressed from the destination origin without bounds checks, so it
                // must cover every clipped pixel.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    final byte sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Compute fb.
                    final int fbDiv = dv >>> 24;
                    // fbA is 255 * Sa / alpha; with Sa 255 the quotient is at least 255, so after the
                    // inversion below fbA is 0, and so is da.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv & 0xFF)/fbDiv;
                    // Zero alpha gives MAX_VALUE, which inverts to 0 and clears the colour
                    // channel.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * ((mv >>> 16) & 0xFF) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * ((mv >>> 8) & 0xFF) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xFF) * ((mv ) & 0xFF) / fbDiv;

                    // Mask 255 limit
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // Example: Sa 255, alpha 128 and mask 64 give 127, which inverts to 128, so the
                    // channel is scaled by about half.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Compute da.
                    int da = ((dv >>> 24) * fbA + 127) / 255;

                    // Adding 127 before dividing by 255 rounds to nearest.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv ) & 0xFF) * fbB + 127) / 255;

                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;

                    // Go to next pixel.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
