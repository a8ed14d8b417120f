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

/**
 * Conjoint OutReverse for an 8-bit alpha destination with a component-alpha ARGB mask. Only the
 * mask's alpha byte and the source bits are read, and the source picture also bounds the area.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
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
        // The source packs 32 pixels per int, so the stride is turned into bits.
        int srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination by the same amount. For example, srcX -3
        // with dstX 10 becomes srcX 0 with dstX 13.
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
            // Each clip box is cut to the source extent mapped into destination space. A box left
            // empty runs no rows.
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
                    // Bits are read most-significant first.
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    // The byte is sign-extended, so every use masks it back to 0..255.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int da;

                    fbDiv = (dv & 0xFF);
                    // Fb = 1 - min(1, sv * maskAlpha / dstAlpha), scaled to 0..255. A zero
                    // destination alpha takes the sentinel, which becomes 0 before any multiply.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * sv * (mv >>> 24))/ fbDiv);
                    fbA = (fbA > 0xFF ? 0 : 0xFF - fbA);

                    // Adding 0x7F rounds the divide by 255. Dst 200 with mask alpha 100 and the bit
                    // set gives fbA 128, and (25600 + 127) / 255 = 100.
                    da = (((dv & 0xFF) * fbA + 0x7F) / 0xFF);

                    dstRawStorage[dstix] = (byte)da;
                    ++srcix; ++dstix; ++maskix;
                }
            }
        }
    }
}
