/*
 * Blends a one-bit source, weighted by the alpha byte of an ARGB mask, into an 8-bit alpha surface
 * in place. The destination is kept whole, and the source adds only as much as the destination
 * leaves uncovered. compose reads the three raw arrays, falls back to the whole destination
 * drawable when there is no clip, and moves negative source origins onto the destination. It then
 * visits each clip box after cutting it down to the source rectangle. Per pixel, the source factor
 * depends on the ratio of destination alpha to mask alpha.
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

public class ComposeConjointOverReverse implements IComposer
{
    /**
     * The width of this image serves as its row stride, and its pixels must be backed by a
     * DataBufferInt for the cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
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
        // Turns the source stride from ints into bits, since each source pixel is one bit.
        int srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving both origins keeps toDestX and toDestY unchanged. The mask, indexed from dstX and
        // dstY, then starts where the source starts.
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
            // These lines clip each box to the source area in destination space. A box outside
            // that area leaves dx1 at or past dx2 and is skipped.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y)
            {
                // Row starts for the three images: the source in bits from its own origin, the
                // destination in bytes from the surface origin, and the mask from the destination
                // origin.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int faA, faDivA;
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int da;

                    // Fa = 1 - min(1, dstAlpha / maskAlpha), scaled to 0..255. A zero mask alpha
                    // takes the sentinel and gives Fa 0, and the source term is 0 then anyway. Dst
                    // 50 with mask 200 gives a ratio of 63 and Fa 192.
                    faDivA = (mv >>> 24);
                    faA = (faDivA == 0) ? Integer.MAX_VALUE : ((0xFF * (dv & 0xFF))/ faDivA);
                    faA = (faA > 0xFF ? 0 : 0xFF - faA);

                    // Fb is 1, so the destination is kept whole and the source adds on top. Dst
                    // 100 with mask 200 and the bit set gives faA 128, and (25600 + 25500 + 127) /
                    // 255 = 200.
                    da = ((sv * faDivA) * faA + (0xFF * (dv & 0xFF)) + 0x7F) / 0xFF;
                    // Keeps the result within one byte. Dst 200 with mask 255 and the bit set
                    // gives Fa 55 and (14025 + 51000 + 127) / 255 = 255.
                    if (da > 0xFF)da = 0xFF;

                    dstRawStorage[dstix] = (byte)da;
                    ++srcix; ++dstix; ++maskix;
                }
            }
        }
    }
}
