/*
 * Rewrites a one-byte-per-pixel destination in place over each box of the destination clip,
 * reading the first source byte once as the alpha for all pixels. Per pixel it computes 255 minus
 * the quotient 255*s/d, or 0 when that quotient passes 255, and scales the destination by it. This
 * leaves roughly d minus s where s is below d, and 0 otherwise. A null clip is replaced by the
 * drawable's extents.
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
 * Rewrites each destination byte from its own value and the single source byte.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride        = surfaceBuffer.getStorageStride();
        // Only element 0 of the source storage is read, so the source must hold at least one byte.
        byte sv = ((byte[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];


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
                // The mask index is offset by dstX and dstY, so mask pixel (0,0) lines up with
                // destination point (dstX, dstY).
                int maskix = (y-dstY) * maskStride + (x1-dstX);

                for ( int x = x1; x < x2; x++ ) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];


                    int fbDiv = dv & 0xff;
                    // dv=0 takes the sentinel and ends at 0. A quotient 255*sv/dv above 255 also
                    // becomes 0, and any other gives 255 minus it: sv=50, dv=100 gives 255-127 =
                    // 128.
                    int fbA = fbDiv==0 ? 0x7fffffff : (0xff * (sv & 0xff)) / fbDiv;
                    // At sv equal to dv the quotient is exactly 255 and 255-255 is 0, so fbA is 0
                    // whenever sv reaches dv.
                    fbA = fbA > 255 ? 0 : (0xff-fbA) ;
                    // For example, sv=50, dv=100 gives (100*128+0x7f)/255 = 50; with fbA at 0 da
                    // comes out 0.
                    int da = ((dv & 0xff) * fbA + 0x7f) / 0xff;

                    // Values 0..255 fit the byte cast, and the next read masks with 0xff to get
                    // them back unsigned.
                    dstRawStorage[dstix] = (byte)da;

                    dstix +=1;
                    maskix +=1 ;
                }
            }
        }
    }
}
