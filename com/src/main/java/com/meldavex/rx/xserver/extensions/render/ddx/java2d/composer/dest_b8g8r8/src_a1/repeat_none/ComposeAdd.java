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

/**
 * Add with an a1 source onto a b8g8r8 destination. The source only bounds the area touched, and
 * its bits are never read, so each pixel keeps its color.
 */
public class ComposeAdd implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX,
                        int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // With no clip, the whole drawable extents form the region, so only the source bounds
        // limit the area.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount. toDestX stays
        // the same, but the left clip edge rises. Example: srcX -3, dstX 10 becomes srcX 0, dstX
        // 13, and toDestX is 13 either way.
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

        // srcX2 and srcY2 are exclusive edges that include the surface translation.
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
                // The destination holds one int per pixel, so dstStride counts ints. A box clipped
                // to nothing leaves dy1 >= dy2 or dx1 >= dx2 and writes nothing.
                int dstix = y * dstStride + dx1;

                // For each pixel in that row
                for (int x = dx1; x < dx2; ++x, ++dstix)
                {
                    // Split the destination pixel into its channels
                    int dv = dstRawStorage[dstix];
                    int dr = ((dv       ) & 0xFF);
                    int dg = ((dv >> 8  ) & 0xFF);
                    int db = ((dv >> 16 ) & 0xFF);

                    // An a1 source carries no color, so adding it leaves the
                    // destination color unchanged; only the unused top byte is cleared.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
