/*
 * Applies the conjoint Out operator to an 8-bit alpha destination, writing nSa*(1 - nDa) into each
 * destination byte within the clip. The source supplies one alpha bit, taken from its single first
 * pixel. When the bit is set, each pixel becomes 255 minus its old alpha; when it is clear, the
 * pixel becomes zero. The clip boxes, or the whole drawable when no clip is given, are walked row
 * by row. The mask index is offset so that its origin falls at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // = nSa, the top bit of the single repeated source pixel
        int srcBit=srcRawStorage[0] >>> 31;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                // Boxes must stay within the mask area positioned at (dstX, dstY), since the mask
                // array is read for every pixel.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // = 1 - nDa, saturated at 0
                    int factor2 = 0xFF-(255*(dstValue & 0xFF))/(0xFF);
                    if (factor2 < 0x0) {
                        factor2 = 0;
                    }

                    // = nSa * (1 - nDa)
                    int resultAlpha = (srcBit*0xFF*factor2+0x7F)/0xFF;

                    // The result stays within 0..255, so the byte cast loses nothing.
                    dstRawStorage[dstix] = (byte)resultAlpha;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
