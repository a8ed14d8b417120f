/*
 * Recomputes the 8-bit alpha bytes of the destination for each clip box, limited to the translated
 * source picture's extent. Each result depends only on the existing destination byte. The mask
 * image passed to the constructor is read as int pixels, its index advancing with the destination
 * index. compose supplies a default clip and moves negative source offsets to the destination
 * before deriving the mapping.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointOutReverse implements IComposer
{
    /**
     * Its data buffer is cast to DataBufferInt in compose, so it must store ints.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip becomes the destination drawable's full extents.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Zeroing a negative source origin and shifting the destination keeps the pairing; srcY
        // -6, dstY 1 becomes srcY 0, dstY 7.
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

        // Exclusive source right and bottom, as size plus surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Restrict the box to the source rectangle in destination space; empty boxes produce
            // no work.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++)
            {
                // Destination uses one byte per pixel; mask coordinates are relative to dstX,
                // dstY.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int fbDiv = ((dv) & 0xff);
                    // A zero d avoids division through the MAX_VALUE path and is clamped to 255;
                    // any nonzero d gives 0 / d = 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0x00 / fbDiv;
                    if (fbA > 255)
                        fbA = 0xff;

                    // d 0 gives (0*255 + 127)/255 = 0 and d 100 gives (100*0 + 127)/255 = 0, so
                    // every covered byte becomes 0.
                    int da = ((((dv) & 0xff) * fbA) + 0x7f) / 0xff;

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
