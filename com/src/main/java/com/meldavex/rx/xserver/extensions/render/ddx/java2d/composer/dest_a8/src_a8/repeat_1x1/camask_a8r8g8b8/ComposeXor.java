/*
 * Combines one constant 8-bit source value with each pixel of an 8-bit destination surface inside
 * a clip region, in place, and weights it by the top byte of each 32-bit mask pixel. The source is
 * the first byte of the source picture's storage. The mask sits with its origin at dstX, dstY and
 * is read row by row alongside the destination. Each result is the masked source times the
 * destination's complement, plus the destination times the masked source's complement.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture
            , Picture dstPicture
            , Region dstClipOnSurface
            , int srcX
            , int srcY
            , int dstX
            , int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        byte srcValue = srcRawStorage[0];

        // The mask must be backed by a DataBufferInt; its width is used as the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box : dstClipOnSurface) {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();
            for (int y = boxY1; y < boxY2; y++) {
                int dstIndex = y * dstStride + boxX1;
                // The mask pixel for destination (x, y) is at (x - dstX, y - dstY); boxes outside
                // the mask placed there would index past the array.
                int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; x++
                        , dstIndex++
                        , maskIndex++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];
                    int srcFactor = 255 - (dstValue & 0xFF);
                    // Only the top byte of the mask, its alpha, feeds the blend, times the source.
                    int srcAlpha = ((srcValue & 0xFF) * (maskValue >>> 24) + 127) / 255;
                    int dstFactor = 0xFF - srcAlpha;
                    // Example: source 200, destination 100, mask alpha 255 gives factors 155 and
                    // 55, so (31000 + 5500 + 127) / 255 = 143.
                    int blended = (srcAlpha * srcFactor + (dstValue & (0xFF)) * dstFactor + (127)) / (255);

                    // This never fires: 65025 minus the two terms equals (255 - srcAlpha) * (255 -
                    // destination) + srcAlpha * destination, which is never negative.
                    if (blended > (0xFF))
                        blended = (0xFF);
                    // The cast keeps the low eight bits; results above 127 read back through &
                    // 0xFF as 128 to 255.
                    dstRawStorage[dstIndex] = (byte) blended;
                }
            }
        }
    }
}
