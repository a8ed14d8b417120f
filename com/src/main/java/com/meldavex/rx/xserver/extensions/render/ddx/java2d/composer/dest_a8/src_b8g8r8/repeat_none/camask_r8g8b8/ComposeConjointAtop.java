/*
 * Updates an 8-bit-per-pixel destination surface in place over the intersection of the clip region
 * and the source drawable's rectangle placed at the destination offset. compose gets the byte
 * buffer and its stride, falls back to the drawable extents when no clip is given, and moves
 * negative source origins onto the destination. Then, for every clip box, it computes two factors
 * from the destination byte and blends them into a new byte, while a mask index is advanced in
 * step.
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

public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // Adding toDestX to a source x gives the destination x.
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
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

                    // 255*dv/255 is exactly dv, so the min never caps it.
                    int Fa = (Math.min(255,(255*(dv&0xff))/255));
                    int d = (dv&0xff);
                    // Integer.MAX_VALUE stands in for the quotient when d is 0, avoiding division
                    // by zero; it falls into the >255 branch below.
                    int Fb = (d == 0 ? Integer.MAX_VALUE : 255*255/d);
                    // 65025/d exceeds 255 for any d below 255 and equals 255 at d=255, so Fb ends
                    // up 0; for example, d=200 gives 325, then 0.
                    Fb = (Fb > 255 ? 0 : 255-Fb);

                    // With Fb at 0 this is (255*dv+127)/255; for example, dv=200 gives 51127/255 =
                    // 200.
                    int da = ((255)*Fa+(dv&0xff)*Fb+127)/255;
                    if(da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte)(da);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
