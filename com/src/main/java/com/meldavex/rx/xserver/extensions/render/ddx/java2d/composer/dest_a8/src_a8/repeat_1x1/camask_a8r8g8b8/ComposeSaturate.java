/*
 * Adds one constant 8-bit source value to each pixel of an 8-bit destination surface inside a clip
 * region, in place, scaling it by the top byte of each 32-bit mask pixel. The source is the first
 * byte of the source picture's storage, so one value is used everywhere. Clip boxes are walked row
 * by row, and the destination and mask indexes advance together. The result rises toward 255 and
 * stops there.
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

public class ComposeSaturate implements IComposer {
    /**
     * Read on every compose: it must be backed by a DataBufferInt, and its rows must have no
     * padding, because its width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();

        // A null clip becomes the destination drawable's full extents.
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
                // The mask pixel for destination (x, y) is at (x - dstX, y - dstY), so every box
                // must lie inside the mask placed there, or the index leaves the array.
                int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; x++
                        , dstIndex++
                        , maskIndex++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];
                    // The masked source, rounded: adding 127 before dividing by 255 rounds to the
                    // nearest value, so source 255 with mask alpha 255 gives 65152 / 255 = 255.
                    int faDivisor = ((srcValue & 0xFF) * (maskValue >>> 24) + 127) / 255;
                    // A zero source times mask alpha gives MAX_VALUE, which the clamp below turns
                    // into 255. Example: destination 128 with source and mask alpha 255 gives
                    // 255 * 127 / 255 = 127.
                    int srcFactor = (0 == faDivisor) ? Integer.MAX_VALUE : (255 * (255 - (dstValue & 0xFF)) / faDivisor);

                    if (srcFactor > 255) {
                        srcFactor = 255;
                    }

                    // 255 times the destination over 255 is the destination itself, so this adds
                    // at most the room left. Destination 10, source 100 and mask alpha 128 give a
                    // divisor of 50, a factor clamped to 255, and (12750 + 2550 + 127) / 255 = 60.
                    int blended = (faDivisor * srcFactor + 255 * (dstValue & 0xFF) + 127) / 255;

                    // The source term is at most 255 * (255 - destination), so this clamp is only a
                    // guard.
                    if (blended > 0xFF)
                        blended = 0xFF;
                    dstRawStorage[dstIndex] = (byte) blended;
                }
            }
        }
    }

}
