/*
 * Sets an 8-bit alpha destination to 255 under each set bit of a 1-bit source and keeps it under
 * each clear bit, within every box of the destination clip. compose resolves the destination byte
 * array and the source int array, substitutes the destination extents for a null clip, and
 * transfers a negative source origin to the destination offset. It then narrows each box to the
 * translated source area before writing results in place.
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

public class ComposeSaturate
    implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeSaturate(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * The destination buffer is cast to byte[] and the source buffer to int[], so other storage
     * layouts fail with ClassCastException.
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
        IDDXDrawable srcDDXDrawable;
        ISurfaceBuffer surfaceBuffer;
        byte[] surfaceRawStorage;
        int[] srcRawStorage;
        int[] maskRawStorage;
        int surfaceXXXStride;
        int srcStride;
        int maskWidth;
        Point surfaceTranslateXY;
        int bboxX1;
        int bboxY1;
        int bboxX2;
        int bboxY2;
        byte dstCA;
        int srcA;
        int maskCA;
        int faDivA;
        int faA;
        int resultA;
        int srcIndex, dstIndex, maskIndex;
        int effectiveDX, effectiveDY;
        int effectiveSX, effectiveSY;
        int effectiveCL, effectiveCT;
        int effectiveCR, effectiveCB;

        dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        surfaceBuffer = dstDDXDrawable.getBuffer();
        surfaceRawStorage = (byte[])surfaceBuffer.getRawStorage();
        surfaceXXXStride = surfaceBuffer.getStorageStride();

        surfaceBuffer = srcDDXDrawable.getBuffer();
        // Source rows are packed 32 pixels per int, and the shift below multiplies the word stride
        // by 32.
        srcRawStorage = (int[])surfaceBuffer.getRawStorage();
        // stride in bits
        srcStride = surfaceBuffer.getStorageStride() << 5;

        maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
        maskWidth = this.maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // srcX -1 with dstX 8 becomes srcX 0 and dstX 9, so the offset stays 9. Destination column
        // 8, which mapped to source column -1, is skipped.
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
            // dstX and dstY bound the box from the left and top, and srcMaxX and srcMaxY shifted
            // by the offset bound it from the right and bottom; srcMaxY 12 with offset 3 caps the
            // rows at 15.
            effectiveCT = (bboxY1 < (srcY + draw2SrcDY)) ? (srcY + draw2SrcDY) : bboxY1;
            effectiveCR = (bboxX2 > (srcMaxX + draw2SrcDX)) ? (srcMaxX + draw2SrcDX) : bboxX2;
            effectiveCB = (bboxY2 > (srcMaxY + draw2SrcDY)) ? (srcMaxY + draw2SrcDY) : bboxY2;

            for (effectiveDY = effectiveCT; effectiveDY < effectiveCB; ++effectiveDY)
            {
                effectiveSX = effectiveCL - draw2SrcDX;
                effectiveSY = effectiveDY - draw2SrcDY;

                // srcIndex is a bit index into the whole source array, so each source row starts
                // srcStride bits after the previous one.
                srcIndex = effectiveSY * srcStride + effectiveSX;
                dstIndex = effectiveDY * surfaceXXXStride + effectiveCL;
                maskIndex = (effectiveDY - dstY) * maskWidth + (effectiveCL - dstX);

                for (effectiveDX = effectiveCL; effectiveDX < effectiveCR; ++effectiveDX, ++srcIndex, ++dstIndex, ++maskIndex)
                {
                    // source is 1 bit per pixel, most significant bit first
                    srcA = srcRawStorage[srcIndex >> 5] >>> 31 - (srcIndex & 0x1f) & 1;
                    // The signed byte becomes a value from 0 to 255 only after & 0xff.
                    dstCA = surfaceRawStorage[dstIndex];
                    maskCA = maskRawStorage[maskIndex];

                    faDivA = 255;
                    // Because 255 * (255 - d) divides exactly by 255, faA equals 255 - d; a d of
                    // 100 gives 155.
                    faA = 255 * (255 - (dstCA & 0xff)) / 255;
                    if (faA > 255)
                        faA = 255;

                    // A set bit gives 255 * (255 - d) + 255 * d = 65025, and (65025 + 127) / 255 =
                    // 255 for every d. A clear bit gives (255 * d + 127) / 255 = d.
                    resultA = (srcA * 255 * faA + 255 * (dstCA & 0xff) + 127) / 255;
                    if (resultA > 255)
                        resultA = 255;
                    surfaceRawStorage[dstIndex] = (byte)resultA;
                }
            }
        }
    }
}
