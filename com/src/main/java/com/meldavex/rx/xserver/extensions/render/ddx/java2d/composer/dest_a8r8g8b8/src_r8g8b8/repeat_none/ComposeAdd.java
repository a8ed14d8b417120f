/*
 * Adds each source pixel's red, green and blue onto the destination ARGB buffer with saturation,
 * treating the source as opaque. Negative srcX and srcY are first folded into dstX and dstY. The
 * fixed offset toDestX, toDestY then maps source coordinates to destination ones. Each destination
 * clip box is narrowed to the part the source covers, and its rows are walked with paired source
 * and destination indices. Results are written into the destination storage in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int []) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to 0, and the destination origin shifts by the same
        // amount so the pixel pairing is kept. For example, srcX -3 with dstX 10 becomes srcX 0
        // with dstX 13.
        if (srcX < 0)
        {
            dstX-=srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY-=srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's right and bottom edges: the drawable size plus its
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX maps a source x to a destination x, and subtracting it maps back. For
        // example, srcX 0 and dstX 13 give 13, so source column 5 lands at destination column 18.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is clipped to the source rectangle moved into destination space, so every
            // visited pixel has a source pixel. A box outside that rectangle ends with dx1 >= dx2
            // or dy1 >= dy2, and the loops do nothing.
            if (dx1 < srcX+toDestX)
                dx1 = srcX+toDestX;

            if (dy1 < srcY+toDestY)
                dy1 = srcY+toDestY;

            if (dx2 > srcX2+toDestX)
                dx2 = srcX2+toDestX;

            if (dy2 > srcY2+toDestY)
                dy2 = srcY2+toDestY;

            for (int y = dy1; y < dy2; y++)
            {
                // Undoing the offset gives the source pixel that pairs with destination (dx1, y).
                int srcIndex = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstIndex = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    int srcValue = srcRawStorage[srcIndex];
                    int dstValue = dstRawStorage[dstIndex];

                    // Source alpha counts as 255, so the sum is at least 255 and the clamp makes
                    // the result alpha 255.
                    int resultAlpha = 255 + (dstValue >>> 24);

                    if (resultAlpha > 255)
                        resultAlpha = 255;

                    // Channels add and saturate. For example, red 200 plus red 100 gives 300,
                    // which is clamped to 255.
                    int resultRed = ((srcValue >>> 16) & 0xFF) + ((dstValue >>> 16) & 0xFF);

                    if (resultRed > 255)
                        resultRed = 255;

                    int resultGreen = ((srcValue >>> 8) & 0xFF) + ((dstValue >>> 8) & 0xFF);

                    if (resultGreen > 255)
                        resultGreen = 255;

                    int resultBlue = (srcValue & 0xFF) + (dstValue & 0xFF);

                    if (resultBlue > 255)
                        resultBlue = 255;

                    dstRawStorage[dstIndex] = (resultAlpha << 24) |
                                              (resultRed << 16) |
                                              (resultGreen << 8) |
                                              resultBlue;

                    srcIndex++;
                    dstIndex++;
                }
            }
        }
    }
}
