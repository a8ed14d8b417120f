/*
 * Composites the destination over an opaque source. The destination colour is kept at full weight,
 * the source fills in where the destination is transparent, and the result is fully opaque.
 * Negative source offsets are folded into the destination origin, and source maps to destination
 * by a fixed offset. Clip boxes are narrowed to the covered source area and walked row by row with
 * paired indices, writing in place.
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

public class ComposeAtopReverse implements IComposer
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

        // Shifting a negative source origin to 0 moves the destination origin by the same amount,
        // which keeps the pairing.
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

            // Narrowing to the source rectangle in destination space means every visited pixel has
            // a source pixel. An empty result skips the loops.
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
                int srcIndex = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstIndex = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    int srcValue = srcRawStorage[srcIndex];
                    int dstValue = dstRawStorage[dstIndex];

                    // alphaFactor is the share of the source that shows through. Adding dA back
                    // gives 255 for any dA.
                    int alphaFactor = 255 - (dstValue >>> 24);
                    int resultAlpha = alphaFactor + (dstValue >>> 24);

                    if (resultAlpha > 255)
                        resultAlpha = 255;

                    // The destination colour enters as 255*dC/255, which is dC, and the source
                    // adds srcC*(255-dA)/255. For example, src red 200, dst red 50 and dA 128 give
                    // (25400 + 12750 + 127) / 255 = 150.
                    int resultRed = (((srcValue >>> 16) & 0xFF) * alphaFactor + 255 * ((dstValue >>> 16) & 0xFF) + 127) / 255;

                    // The clamp matters when a destination channel is larger than its alpha. For
                    // example, dst red 200 with dA 0 and src red 200 give 400 before clamping.
                    if (resultRed > 255)
                        resultRed = 255;

                    int resultGreen = (((srcValue >>> 8) & 0xFF) * alphaFactor + 255 * ((dstValue >>> 8) & 0xFF) + 127) / 255;

                    if (resultGreen > 255)
                        resultGreen = 255;

                    int resultBlue = ((srcValue & 0xFF) * alphaFactor + 255 * (dstValue & 0xFF) + 127) / 255;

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
