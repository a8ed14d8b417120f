/*
 * Rewrites an 8-bit alpha destination from a 1-bit source inside each box of the destination clip:
 * a set source bit turns alpha d into 255 - d, and a clear bit leaves d. compose resolves both
 * pixel arrays, turns a null clip into the whole drawable, moves a negative source origin onto the
 * destination, narrows each box to the source footprint, and writes each result back in place.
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

public class ComposeDisjointXor
    implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * The destination buffer must be a byte array and the source buffer an int array, or the casts
     * throw ClassCastException.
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
        int fbDiv;
        int fbA;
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
        // Source pixels sit 32 to an int, so the word stride times 32 is the row length in bits; a
        // stride of 3 words gives 96.
        srcRawStorage = (int[])surfaceBuffer.getRawStorage();
        // stride in bits
        srcStride = surfaceBuffer.getStorageStride() << 5;

        maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
        maskWidth = this.maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves onto the destination: srcX -3 with dstX 10 becomes srcX 0
        // with dstX 13. The offset draw2SrcDX stays 13, but the left limit rises to 13, which
        // skips pixels that would map before source column 0.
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
            // srcX + draw2SrcDX equals dstX, so dstX 13, srcX 0 and srcMaxX 20 narrow a box from 0
            // to 40 down to 13 through 33. A box that misses the source gets an empty range, and
            // no loop runs for it.
            effectiveCT = (bboxY1 < (srcY + draw2SrcDY)) ? (srcY + draw2SrcDY) : bboxY1;
            effectiveCR = (bboxX2 > (srcMaxX + draw2SrcDX)) ? (srcMaxX + draw2SrcDX) : bboxX2;
            effectiveCB = (bboxY2 > (srcMaxY + draw2SrcDY)) ? (srcMaxY + draw2SrcDY) : bboxY2;

            for (effectiveDY = effectiveCT; effectiveDY < effectiveCB; ++effectiveDY)
            {
                effectiveSX = effectiveCL - draw2SrcDX;
                effectiveSY = effectiveDY - draw2SrcDY;

                // srcIndex counts bits into the source array, dstIndex counts bytes into the
                // destination, and maskIndex counts mask pixels measured from dstX and dstY; the
                // inner loop steps all three together.
                srcIndex = effectiveSY * srcStride + effectiveSX;
                dstIndex = effectiveDY * surfaceXXXStride + effectiveCL;
                maskIndex = (effectiveDY - dstY) * maskWidth + (effectiveCL - dstX);

                for (effectiveDX = effectiveCL; effectiveDX < effectiveCR; ++effectiveDX, ++srcIndex, ++dstIndex, ++maskIndex)
                {
                    // source is 1 bit per pixel, most significant bit first
                    srcA = srcRawStorage[srcIndex >> 5] >>> 31 - (srcIndex & 0x1f) & 1;
                    // Bytes are signed, so the value is masked wherever it is used: a stored 200
                    // reads as -56, and & 0xff gives back 200.
                    dstCA = surfaceRawStorage[dstIndex];
                    maskCA = maskRawStorage[maskIndex];

                    faDivA = 255;
                    // 255 * (255 - d) is a multiple of 255, so faA is exactly 255 - d; a
                    // destination alpha of 55 gives 200.
                    faA = 255 * (255 - (dstCA & 0xff)) / 255;
                    if (faA > 255)
                        faA = 255;
                    fbDiv = dstCA & 0xff;
                    // The zero test keeps the division from throwing. fbA ends up 255 when the
                    // destination alpha is 0 or the source bit is clear, and 0 otherwise.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - srcA * 255) / fbDiv;
                    // With a clear bit, 65025 divided by any alpha from 1 to 255 is at least 255,
                    // and this clamp brings it back to 255.
                    if (fbA > 255)
                        fbA = 255;

                    // With destination alpha 0, a set bit gives (65025 + 127) / 255 = 255.
                    // Otherwise a set bit gives 255 - dst (dst 55 gives 200) and a clear bit
                    // keeps the destination alpha.
                    resultA = (srcA * 255 * faA + (dstCA & 0xff) * fbA + 127) / 255;
                    // The clamp comes before the cast, which keeps only the low 8 bits.
                    if (resultA > 255)
                        resultA = 255;
                    surfaceRawStorage[dstIndex] = (byte)resultA;
                }
            }
        }
    }
}
