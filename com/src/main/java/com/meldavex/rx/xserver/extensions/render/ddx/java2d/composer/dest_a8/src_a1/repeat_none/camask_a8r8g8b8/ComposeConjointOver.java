/*
 * Blends a one-bit source, weighted by the alpha byte of an ARGB mask, into an 8-bit alpha surface
 * in place, as the source term plus the destination scaled by a factor that shrinks as the source
 * covers it. compose first reads the raw arrays of all three images and uses the whole destination
 * drawable when no clip is given. It then shifts negative source origins onto the destination and
 * cuts each clip box down to the source rectangle. Within each box it walks rows with three
 * indices that move together, one bit per source pixel, one byte per destination pixel and one int
 * per mask pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOver implements IComposer
{
    /**
     * Only the top 8 bits of each mask int are read. Its pixels must sit in a DataBufferInt or the
     * cast in compose throws, and its width is used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage(); // dst
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage(); // src
        // Each source pixel is one bit of an int, so shifting the stride by 5 turns a count of
        // ints into a count of bits per row.
        int srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount, so dstX minus
        // srcX is unchanged. For srcX -3 and dstX 10 they become 0 and 13, and the mask, indexed
        // from dstX, also starts at column 13.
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

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // A box lying wholly outside the source ends with dx1 at or past dx2, so its loops do
            // nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y)
            {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int fbA, fbDiv;
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    // The byte is sign-extended here, which is why every later use masks it with
                    // 0xFF.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int da;

                    fbDiv = (dv & 0xFF);
                    // Fb = 1 - min(1, sv * maskAlpha / dstAlpha). A zero destination alpha uses the
                    // sentinel, so the next line yields 0 instead of dividing by zero.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * sv * (mv >>> 24))/ fbDiv);
                    fbA = (fbA > 0xFF ? 0 : 0xFF - fbA);

                    // Fa is 1, so a set source bit adds the mask alpha.
                    da = (0xFF * (sv * (mv >>> 24)) + (dv & 0xFF) * fbA + 0x7F) / 0xFF;

                    // Holds the sum to one byte before the narrowing store. Dst 100 with mask 200
                    // and the bit set gives fbA 0 and (51000 + 127) / 255 = 200. With the bit
                    // clear, fbA is 255 and Dst stays 100.
                    if (da > 0xFF)da = 0xFF;

                    dstRawStorage[dstix] = (byte)da;
                    ++srcix; ++dstix; ++maskix;
                }
            }
        }
    }
}
