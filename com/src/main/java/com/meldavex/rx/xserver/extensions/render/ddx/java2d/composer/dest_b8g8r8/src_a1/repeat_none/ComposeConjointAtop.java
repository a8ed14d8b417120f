package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

// This typically uses either a combination of Ad or inv(Ad), with As or inv(As),
// where Ad = destination Alpha and As = source Alpha. But, we're treating source as 1-bit.
public class ComposeConjointAtop implements IComposer
{
    /**
     * For an a1 source and an alpha-less destination, the result matches Atop. A set bit gives
     * black, and a clear bit keeps the color.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX,
                        int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The a1 source packs 32 pixels per int. Shifting the int stride left by 5 counts bits: 2
        // ints gives 64.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // With no clip, the whole drawable extents form the region.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The destination origin moves with the source origin, so toDestX is unchanged and only
        // the left clip edge rises.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Use the bounds + the target composite area to guarantee the info is within the
        // buffer area to be used.
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source picture area
            if (dx1 < (srcX + toDestX))
            {
                dx1 = srcX + toDestX;
            }

            if (dy1 < (srcY + toDestY))
            {
                dy1 = srcY + toDestY;
            }

            if (dx2 > (srcX2 + toDestX))
            {
                dx2 = srcX2 + toDestX;
            }

            if (dy2 > (srcY2 + toDestY))
            {
                dy2 = srcY2 + toDestY;
            }

            // For each row
            for (int y = dy1; y < dy2; ++y)
            {
                // Destination row y maps to source row y - toDestY, as a bit index. Example: srcix
                // 40 reads int 1, shifted right by 23.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // For each pixel in that row
                for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix)
                {
                    // Read the 1-bit source alpha, most significant bit first
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1);

                    // Split the destination pixel into its channels
                    int dv = dstRawStorage[dstix];
                    int dr = ((dv       ) & 0xFF);
                    int dg = ((dv >> 8  ) & 0xFF);
                    int db = ((dv >> 16 ) & 0xFF);

                    // Source factor: min(1, Da / Sa), with Da = 1.
                    // An a1 source has no color, so it is not applied.
                    int faDiv = (sv * 255);
                    // The zero check keeps a clear bit (faDiv 0) from dividing by zero. Its
                    // MAX_VALUE then clamps to 255. A set bit gives 65025 / 255 = 255 directly.
                    int fa = faDiv == 0 ? Integer.MAX_VALUE : 65025 / faDiv;
                    if (fa > 255)
                    {
                        fa = 255;
                    }

                    // Destination factor: max(0, 1 - Sa / Da), with Da = 1
                    int fbDiv = 255;
                    // With fbDiv fixed at 255, this reduces to sv × 255, which is 0 or 255. It
                    // never exceeds 255, so the next line always gives 255 - fb: 255 for a clear
                    // bit and 0 for a set bit.
                    int fb = 255 * (sv * 255) / fbDiv;
                    fb = fb > 255 ? 0 : 255 - fb;

                    // +127 = The standard rounding at division adjustment value
                    dr = ((dr * fb + 127) / 255);
                    dg = ((dg * fb + 127) / 255);
                    db = ((db * fb + 127) / 255);

                    // The top byte is always 0. The rounding is exact for fb 0 or 255: (90 × 255 +
                    // 127) / 255 = 90.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
