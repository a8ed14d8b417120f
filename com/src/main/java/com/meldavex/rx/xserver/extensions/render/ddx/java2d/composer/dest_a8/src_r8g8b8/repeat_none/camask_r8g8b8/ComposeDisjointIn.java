/*
 * Rewrites the 8-bit alpha bytes of the destination within the clip and within the area covered by
 * the translated source picture. Each new byte is computed from the old destination byte alone.
 * The constructor's mask image is read as int pixels alongside the destination. compose first
 * fills in a missing clip and normalizes negative source offsets, then intersects each clip box
 * with the source extent and walks it.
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

public class ComposeDisjointIn implements IComposer
{
    /**
     * compose casts this image's data buffer to DataBufferInt, so it must use int storage.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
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


        // A null clip means the whole destination drawable, as one region from its extents.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source coordinates are clamped to zero and the destination moved along; srcY
        // -2, dstY 5 becomes srcY 0, dstY 7.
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
        // Offset from source to destination coordinates, unchanged by the shift above.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source rectangle placed in destination space; an empty result
            // skips the box.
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
                // The destination holds one byte per pixel; the mask is indexed from dstX, dstY,
                // one int per pixel.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int faDivA = 0xff;

                    // faA is exactly 255 - d, and the next line turns it into 255 - (255 - d) = d;
                    // d 100 gives 155, then 100, so each byte is written back unchanged.
                    int faA = (0xff * (0xff - ((dv) & 0xff))) / faDivA;
                    faA = (faA > 255) ? 0x00 : (0xff - faA);

                    int da = faA;

                    dstRawStorage[dstix] = (byte) da;

                    // Both indexes step one pixel per column and are recomputed for each row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
