/*
 * Scales an 8-bit alpha destination by a 1-bit source within each box of the destination clip, so
 * alpha survives only under set source bits. compose resolves the destination byte array and the
 * source int array, replaces a null clip with the destination extents, and shifts a negative
 * source origin onto the destination. It then narrows each box to the source footprint before
 * walking its rows. Results overwrite the destination bytes in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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
 * Composes with InReverse factors onto an 8-bit alpha destination. The source extents bound the
 * area written, and each source bit scales the destination alpha.
 */
public class ComposeInReverse
    implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeInReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Expects a byte-array destination buffer and an int-array source buffer; any other storage
     * type makes the casts throw ClassCastException.
     */
    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {
        IDDXDrawable dstDDXDrawable;
        ISurfaceBuffer surfaceBuffer;
        byte[] surfaceRawStorage;
        int[] maskRawStorage;
        int surfaceXXXStride;
        int maskWidth;
        Point surfaceTranslateXY;
        int bboxX1;
        int bboxY1;
        int bboxX2;
        int bboxY2;
        byte dstCA;
        int maskCA;
        int fbA;
        int resultA;
        int dstIndex, maskIndex;
        int effectiveDX, effectiveDY;
        int effectiveCL, effectiveCT;
        int effectiveCR, effectiveCB;

        dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();

        surfaceBuffer = dstDDXDrawable.getBuffer();
        surfaceRawStorage = (byte[])surfaceBuffer.getRawStorage();
        surfaceXXXStride = surfaceBuffer.getStorageStride();
        // The source is read one bit per pixel; its stride in bits.
        final int[] srcRawStorage = (int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        // Shifting the stride left by 5 multiplies words by 32, so a 2-word stride gives 64 bits
        // per row.
        final int srcStride = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride() << 5;

        maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
        maskWidth = this.maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // An origin below 0 is folded into the destination: srcY -2 with dstY 5 becomes srcY 0
        // with dstY 7, which leaves draw2SrcDY at 7 and starts the rows at 7.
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

        surfaceTranslateXY = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcMaxX = surfaceTranslateXY.x + srcPicture.getDrawable().getWidth();
        final int srcMaxY = surfaceTranslateXY.y + srcPicture.getDrawable().getHeight();

        // effective operation position
        final int draw2SrcDX = dstX - srcX;
        final int draw2SrcDY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            bboxX1 = box.getX1();
            bboxY1 = box.getY1();
            bboxX2 = box.getX2();
            bboxY2 = box.getY2();

            // clip the box against the source extents
            effectiveCL = (bboxX1 < (srcX + draw2SrcDX)) ? (srcX + draw2SrcDX) : bboxX1;
            // The top limit is dstY and the bottom limit is srcMaxY + draw2SrcDY. With dstY 7,
            // srcY 0 and srcMaxY 10, a box spanning rows 0 to 30 is cut to rows 7 to 17, and a box
            // outside that span gives an empty range.
            effectiveCT = (bboxY1 < (srcY + draw2SrcDY)) ? (srcY + draw2SrcDY) : bboxY1;
            effectiveCR = (bboxX2 > (srcMaxX + draw2SrcDX)) ? (srcMaxX + draw2SrcDX) : bboxX2;
            effectiveCB = (bboxY2 > (srcMaxY + draw2SrcDY)) ? (srcMaxY + draw2SrcDY) : bboxY2;

            for (effectiveDY = effectiveCT; effectiveDY < effectiveCB; ++effectiveDY)
            {
                // The source index is in bits, the destination index is in bytes, and the mask
                // index is in mask pixels relative to dstX and dstY.
                int srcIndex = (effectiveDY - draw2SrcDY) * srcStride + (effectiveCL - draw2SrcDX);
                dstIndex = effectiveDY * surfaceXXXStride + effectiveCL;
                maskIndex = (effectiveDY - dstY) * maskWidth + (effectiveCL - dstX);

                for (effectiveDX = effectiveCL; effectiveDX < effectiveCR; ++effectiveDX, ++srcIndex, ++dstIndex, ++maskIndex)
                {
                    // Masking with 0xff turns the signed byte back into a value from 0 to 255.
                    dstCA = surfaceRawStorage[dstIndex];
                    maskCA = maskRawStorage[maskIndex];

                    // The bit sits at position 31 minus (srcIndex & 0x1f) of word srcIndex >> 5,
                    // with the first pixel in the top bit; srcIndex 37 reads word 1 shifted right
                    // by 26.
                    fbA = 255 * (srcRawStorage[srcIndex >> 5] >>> 31 - (srcIndex & 0x1f) & 1);
                    // With fbA 255, adding 127 and dividing by 255 returns the same value. For
                    // example, 200 gives (51000 + 127) / 255 = 200, so a pixel under a set bit keeps
                    // its alpha; a clear bit gives fbA 0 and clears it.
                    resultA = ((dstCA & 0xff) * fbA + 127) / 255;

                    // resultA never exceeds the destination alpha, so it fits the byte without a
                    // clamp.
                    surfaceRawStorage[dstIndex] = (byte)resultA;
                }
            }
        }
    }
}
