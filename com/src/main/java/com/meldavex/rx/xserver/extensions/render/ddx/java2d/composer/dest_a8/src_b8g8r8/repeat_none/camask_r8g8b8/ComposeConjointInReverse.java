/*
 * Updates an 8-bit-per-pixel destination surface in place across the clip region intersected with
 * the source drawable's rectangle at the destination offset. compose resolves the destination byte
 * array and stride, takes the drawable extents when no clip is passed, shifts negative source
 * coordinates onto the destination, and clamps each clip box. It then computes every byte from a
 * factor derived from the current destination byte, advancing a mask index in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());

        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping keeps writes inside the source rectangle; a box outside it leaves an empty
            // range and is skipped.
            if(dx1 < srcX+toDestX)
                dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY)
                dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX)
                dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY)
                dy2 = srcY2+toDestY;

            for(int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int d = (dv&0xff);
                    // When d is 0, Integer.MAX_VALUE replaces the quotient so there is no division
                    // by zero; the cap below then gives Fb=255.
                    int Fb = (d == 0 ? Integer.MAX_VALUE : 255*255/d);
                    // 65025/d is at least 255 for any d from 1 to 255, so after the cap Fb is 255;
                    // for example, d=128 gives 508, capped to 255.
                    if(Fb > 255)
                        Fb = 255;

                    // With Fb at 255 this rounds back to dv: d=128 gives (32640+127)/255 = 128,
                    // and d=0 gives 127/255 = 0.
                    int da = (((dv&0xff)*Fb+127)/255);
                    dstRawStorage[dstix] = (byte)(da);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
