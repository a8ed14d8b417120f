/*
 * Combines a one-bit source, weighted by the alpha byte of an ARGB mask, with an 8-bit alpha
 * surface in place, so that each side is reduced by how much the other covers it. compose reads
 * the raw arrays of all three images and uses the whole destination drawable when no clip is
 * passed. It moves negative source origins onto the destination and trims each clip box to the
 * source rectangle. Every pixel then gets two factors, one from the destination-to-mask ratio and
 * one from the mask-to-destination ratio. The two weighted terms are summed, rounded and clamped
 * to a byte.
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

public class ComposeConjointXor implements IComposer
{
    /**
     * Its width is used as the mask row stride, and its pixel data is cast to DataBufferInt in
     * compose.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage)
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
        // Source pixels are single bits, so the stride in ints is multiplied by 32 to index bits.
        int srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting the destination origin with the source keeps the source-to-destination offset
        // fixed. It also moves where mask column and row 0 fall.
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
            // Each box is narrowed to the destination area the source covers. A box with no
            // overlap gets dx1 at or past dx2 and writes nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y)
            {
                // The three indices begin at the same pixel and each steps by one per column. The
                // source index counts bits, the destination index counts bytes, and the mask index
                // counts ints.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int faA, faDivA;
                    int fbA, fbDiv;
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    // Masked with 0xFF wherever it is used, since the byte is sign-extended.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int da;

                    // Fa = 1 - min(1, dstAlpha / maskAlpha), with a zero mask alpha giving Fa 0.
                    // Dst 0 with mask 200 and the bit set gives Fa 255 and Fb 0, so the result is
                    // (51000 + 127) / 255 = 200.
                    faDivA = (mv >>> 24);
                    faA = (faDivA == 0) ? Integer.MAX_VALUE : ((0xFF * (dv & 0xFF))/ faDivA);
                    faA = (faA > 0xFF ? 0 : 0xFF - faA);

                    // With the bit clear the ratio is 0, so fbA becomes 255 and Dst is kept, while
                    // the source term is 0.
                    fbDiv = (dv & 0xFF);
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * sv * (mv >>> 24))/ fbDiv);
                    // Fb = 1 - min(1, sv * maskAlpha / dstAlpha). A zero destination alpha gives
                    // Fb 0 the same way.
                    fbA = (fbA > 0xFF ? 0 : 0xFF - fbA);

                    // With the bit set, equal alphas cancel. Dst 128 with mask 128 makes both
                    // ratios 255, both factors 0, and the result 0.
                    da = (((sv * faDivA) * faA) + ((dv & 0xFF) * fbA) + 0x7F) / 0xFF;
                    // Keeps the sum inside one byte before the narrowing store.
                    if (da > 0xFF)da = 0xFF;

                    dstRawStorage[dstix] = (byte)da;
                    ++srcix; ++dstix; ++maskix;
                }
            }
        }
    }

}
