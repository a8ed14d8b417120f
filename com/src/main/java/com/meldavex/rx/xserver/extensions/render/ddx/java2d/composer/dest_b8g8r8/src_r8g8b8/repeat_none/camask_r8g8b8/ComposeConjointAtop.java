/*
 * Blends source onto destination in place through a per-channel mask using quotient-based factors.
 * The source factor is min(255, 65025 / m) and the destination factor is 255 minus 255 * m / 255,
 * where m is the mask byte. For every m from 0 to 255 these reduce to 255 and 255 - m, which gives
 * the same result as ComposeAtop. compose resolves the three int arrays, defaults the clip, folds
 * negative source offsets into the destination origin, trims each clip box to the translated
 * source rectangle and walks it row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtop implements IComposer
{
    /**
     * The mask must be int-backed, because compose casts its buffer to DataBufferInt and uses the
     * image width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage)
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
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Guard against negative source offsets by shifting the destination.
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
        // toDestX and toDestY turn source coordinates into destination ones; srcX + toDestX equals
        // dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim to the source rectangle in destination space; an empty box skips the loops.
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

            for (int y = dy1; y < dy2; ++y)
            {
                // The source index undoes toDest, the destination index is direct, and the mask
                // index is relative to (dstX, dstY).
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv & 0xFF);

                    // m = 0 takes Integer.MAX_VALUE instead of dividing by zero; for m from 1 to
                    // 255 the quotient is at least 255 (254 gives 256, 255 gives 255).
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : (255*255)/faDivB;

                    // The cap leaves every factor at 255 and must come before the multiply below,
                    // where Integer.MAX_VALUE would overflow int.
                    if ( faR > 255 ) faR = 255;
                    if ( faG > 255 ) faG = 255;
                    if ( faB > 255 ) faB = 255;

                    int fbDiv = 255;

                    // Dividing by fbDiv 255 returns the mask byte exactly, so the next step always
                    // takes the 255 - fb branch.
                    int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (255 * ((mv & 0xFF))) / fbDiv;

                    fbR = (fbR > 255) ? 0 : (255 - fbR);
                    fbG = (fbG > 255) ? 0 : (255 - fbG);
                    fbB = (fbB > 255) ? 0 : (255 - fbB);

                    // Example: source red 200, destination red 100 and mask red 55 give faR 255
                    // and fbR 200, so (51000 + 20000 + 127) / 255 = 278, which is capped to 255.
                    int dr = (((sv >>> 16) & 0xFF) * faR + ((dv & 0xFF) * fbR) + 127) / 255; // 127 is a rounder
                    if ( dr > 255 ) dr = 255;

                    int dg = ((((sv >>> 8) & 0xFF) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if ( dg > 255 ) dg = 255;

                    int db = ((((sv & 0xFF) * faB) + ((dv >>> 16) & 0xFF) * fbB) + 127) / 255;
                    if ( db > 255 ) db = 255;

                    // Straight alpha
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
