/*
 * Composites a source onto an 8-bit alpha destination with the Atop operator and rewrites each
 * destination byte in place. The source is used only through the top bit of its first pixel.
 * compose reads that bit once. It then walks every box of the destination clip row by row and
 * combines the bit with each pixel's destination alpha, using integer arithmetic scaled to 0..255.
 * A null clip falls back to the whole drawable. The mask array is indexed for every pixel
 * alongside the destination, with the mask origin at (dstX, dstY).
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

public class ComposeAtop implements IComposer {

    /**
     * Per-pixel mask data. compose casts its buffer to DataBufferInt and takes its width as the
     * row stride, so the image must be int-backed or the cast throws.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be byte-backed, with one alpha byte per pixel; the stride counts
        // array elements.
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
                // The mask origin lines up with (dstX, dstY). For dstX 10, dstY 5, mask width 40
                // and pixel (12, 7), the index is 2*40+2 = 82. Boxes must lie inside that mask
                // area, or the read below goes out of bounds.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // = nDa
                    int factorA = (dstValue & 0xFF);

                    // = 1-nSa
                    int factorB = 0xFF - srcBit*0xFF;

                    // Adding 0x7F rounds the /0xFF to nearest. For srcBit 1 and destination 200:
                    // (255*200+127)/255 = 200. For srcBit 0 the destination is kept.
                    int resultAlpha = (srcBit*0xFF*factorA + (dstValue & 0xFF)*factorB + 0x7F)/0xFF;

                    // Keeps the value within a byte before the narrowing store.
                    if (resultAlpha > 0xFF) {
                        resultAlpha = 0xFF;
                    }

                    dstRawStorage[dstix] = (byte)resultAlpha;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
