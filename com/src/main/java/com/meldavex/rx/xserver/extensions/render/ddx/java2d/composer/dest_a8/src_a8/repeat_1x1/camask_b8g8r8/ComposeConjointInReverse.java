/*
 * Rewrites a one-byte-per-pixel destination in place, box by box over the destination clip, with
 * the first byte of the source buffer serving as one alpha for every pixel. For each pixel compose
 * derives a factor min(255*s/d, 255) and stores the destination scaled by it, which comes out
 * close to the smaller of the source and destination bytes. Without a clip it covers the
 * drawable's whole extents.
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
 * Applies a per-pixel formula to a one-byte-per-pixel destination inside the clip. This variant
 * reads the destination byte and the single source byte.
 */
public class ComposeConjointInReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires byte storage; rows are dstStride bytes apart and results are written
        // straight back into this array.
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride        = surfaceBuffer.getStorageStride();
        byte sv = ((byte[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];


        // The mask image must be backed by int data, or this cast throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {

            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();


            for ( int y = y1; y < y2; y++ ) {
                int dstix = y * dstStride + x1;
                // Mask coordinates are relative to (dstX, dstY), so a box starting above or left
                // of that point would give a negative index.
                int maskix = (y-dstY) * maskStride + (x1-dstX);

                for ( int x = x1; x < x2; x++ ) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbDiv = dv & 0xff;
                    // A zero destination byte takes the sentinel in place of dividing by zero. For
                    // example, sv=50, dv=100 gives 12750/100 = 127, and da then comes out
                    // 12827/255 = 50.
                    int fbA = fbDiv==0 ? 0x7fffffff : (0xff * (sv & 0xff)) / fbDiv;
                    // The clamp also lowers the sentinel, so dv=0 yields fbA=255 and
                    // da=(0+127)/255=0.
                    if(fbA > 255) fbA = 255;

                    // With sv=255, 65025/dv is at least 255 for dv 1..255, so fbA is 255 and da equals
                    // dv. For example, dv=100 gives (25500+127)/255 = 100.
                    int da = ((dv & 0xff) * fbA + 0x7f) / 0xff;

                    dstRawStorage[dstix] = (byte)da;


                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
