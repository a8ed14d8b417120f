/*
 * Composites an opaque source onto the destination ARGB buffer. Destination alpha is kept, and
 * each colour channel becomes the source channel scaled by the destination alpha. Negative source
 * offsets are folded into the destination origin, and source maps to destination by a fixed
 * offset. Each clip box is narrowed to the covered source area and walked row by row with paired
 * indices, writing in place. Of the destination pixel, only its alpha is read.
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

public class ComposeAtop implements IComposer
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

        // A negative source offset is moved onto the destination origin so source and destination
        // pixels stay paired.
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

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is clipped to the source rectangle in destination space. A box outside it
            // yields empty loop ranges.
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

                    // With an opaque source, the destination alpha is the only weight. For
                    // example, src red 200 and dA 128 give (25600 + 127) / 255 = 100.
                    int alphaFactor = dstValue >>> 24;

                    int resultAlpha = alphaFactor;
                    // No clamp is needed, because the largest case, 255 times 255 plus 127,
                    // divides to 255.
                    int resultRed = (((srcValue >>> 16) & 0xFF) * alphaFactor + 127) / 255;
                    int resultGreen = (((srcValue >>> 8) & 0xFF) * alphaFactor + 127) / 255;
                    int resultBlue = ((srcValue & 0xFF) * alphaFactor + 127) / 255;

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
