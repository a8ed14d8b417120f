/*
 * Composites one repeated source alpha byte onto a one-byte-per-pixel destination over every box
 * of the clip, updating the destination in place. Each pixel keeps its full destination alpha and
 * adds the source weighted by 255 minus 255*d/s. That weight is zero whenever d is at least s, and
 * also when s is 0. The sum is divided by 255 with rounding to nearest. Mask coordinates track
 * destination coordinates offset by dstX and dstY, one int per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Writes each destination byte as the source alpha weighted by max(1 - d/s, 0), plus
 * the destination itself.
 */
public class ComposeConjointOverReverse implements IComposer
{
    /**
     * Mask image read as an int-packed buffer with rows as wide as the image.
     */
    private final BufferedImage maskImage;


    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner      = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires a byte-backed destination, one byte per pixel.
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride        = surfaceBuffer.getStorageStride();


        // The source repeats a single pixel, so one alpha value serves every destination pixel
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        byte sv = srcRawStorage[0];

        // A mask not backed by ints makes this cast throw ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {

            // With no clip, the whole drawable extent is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Box edges x2 and y2 are exclusive.
        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();


            for ( int y = y1; y < y2; y++ ) {
                int dstix = y * dstStride + x1;
                // A box left of or above dstX/dstY yields a negative mask index and the read
                // throws.
                int maskix = (y-dstY) * maskStride + (x1-dstX);

                for ( int x = x1; x < x2; x++ ) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // 255*dv/sv here (sv=0 takes the sentinel); above 255 it becomes 0, else 255 minus it.
                    int faA = (sv & 0xff) == 0 ? 0x7fffffff : (0xff * (dv & 0xff)) / (sv & 0xff);
                    faA = faA > 255 ? 0 : (0xff-faA) ;


                    // For example, sv=200, dv=100 gives (200*128 + 255*100 + 127)/255 = 51227/255
                    // = 200.
                    int da = ((sv & 0xff) * faA + 0xff * (dv & 0xff) + 0x7f) / 0xff;
                    // Keeps the byte cast from wrapping if the terms ever exceed 255.
                    if(da > 255) da = 255;


                    // Only the low 8 bits are stored.
                    dstRawStorage[dstix] = (byte)da;


                    // Both indices advance together so the mask stays aligned with the destination
                    // pixel.
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
