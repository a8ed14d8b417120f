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

// The destination is scaled by the source alpha
public class ComposeAtopReverse implements IComposer
{
    /**
     * A set source bit keeps the destination color, and a clear bit turns the pixel black. Pixels
     * outside the source bounds are not touched.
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
        // 32 source pixels share one int. Shifting the int stride left by 5 gives the row length
        // in bits, e.g. 4 ints gives 128.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // With no clip, the whole drawable extents form the region.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative origin moves both origins by the same amount, so toDestX and toDestY stay the
        // same while the clip edges rise.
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
                // Destination row y maps back to source row y - toDestY. The index counts bits.
                // Example: srcix 70 reads int 2, bit 6 from the top, so the shift is 25.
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
                    // The top byte is dropped here and written back as 0.
                    int db = ((dv >> 16 ) & 0xFF);

                    // AtopReverse: result = Sca × (1 - Da) + Dca × Sa
                    // The destination has no alpha (Da = 1), so only the
                    // destination scaled by Sa remains.
                    int fb       = sv * 255;

                    // +127 = The standard rounding at division adjustment value
                    dr = ((dr * fb + 127) / 255);
                    dg = ((dg * fb + 127) / 255);
                    db = ((db * fb + 127) / 255);

                    // fb is 0 for a clear bit and 255 for a set bit. The rounding keeps 255 exact:
                    // (200 × 255 + 127) / 255 = 200. A clear bit gives 127 / 255 = 0.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
