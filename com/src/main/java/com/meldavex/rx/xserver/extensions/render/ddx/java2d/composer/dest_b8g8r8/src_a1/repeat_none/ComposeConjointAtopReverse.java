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
public class ComposeConjointAtopReverse implements IComposer
{
    /**
     * For an a1 source and an alpha-less destination, the result matches AtopReverse. A set bit
     * keeps the color, and a clear bit gives black.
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
        // 32 source pixels per int. Shifting the int stride left by 5 gives the row length in
        // bits: 5 ints gives 160.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // With no clip, the whole drawable extents form the region.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The destination origin moves with the source origin, so the mapping holds and only the
        // clip edge rises.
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
                // Destination row y maps to source row y - toDestY, counted in bits. Example:
                // srcix 33 reads int 1, shifted right by 30.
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

                    // Source factor: max(0, 1 - Da / Sa), with Da = 1.
                    // An a1 source has no color, so it is not applied.
                    int faDiv = (sv * 255);
                    // The zero check avoids dividing by zero for a clear bit. Its MAX_VALUE maps
                    // to 0 on the next line. A set bit gives 255, which maps to 255 - 255 = 0, so
                    // fa is 0 for either bit.
                    int fa = faDiv == 0 ? Integer.MAX_VALUE : 65025 / faDiv;
                    fa = fa > 255 ? 0 : 255 - fa;

                    // Destination factor: min(1, Sa / Da), with Da = 1
                    int fbDiv = 255;
                    // With fbDiv fixed at 255, this reduces to sv × 255, so the min never changes
                    // it: 0 for a clear bit, 255 for a set bit.
                    int fb = 255 * (sv * 255) / fbDiv;
                    fb = Math.min(fb, 255);

                    // +127 = The standard rounding at division adjustment value
                    dr = ((dr * fb + 127) / 255);
                    dg = ((dg * fb + 127) / 255);
                    db = ((db * fb + 127) / 255);

                    // The top byte is always written as 0. For fb 255, (90 × 255 + 127) / 255 = 90
                    // exactly.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
