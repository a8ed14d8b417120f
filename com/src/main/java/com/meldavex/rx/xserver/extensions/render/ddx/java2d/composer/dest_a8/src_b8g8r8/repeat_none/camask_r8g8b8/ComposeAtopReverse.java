/*
 * Overwrites each byte of an 8-bit-per-pixel destination surface inside the clip region and inside
 * the source drawable's rectangle mapped to the destination. compose turns a null clip into the
 * drawable extents, moves negative source coordinates onto the destination and clamps each clip
 * box to the mapped source bounds. It then updates bytes row by row, with a mask index that
 * advances in step with the destination index.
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

public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        // The stride is the number of bytes per row, used below as y*dstStride+dx1.
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());

        // Shifting dstX by -srcX keeps source and destination aligned when the source origin is
        // clipped at zero.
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

        // Each box is a rectangle of the clip region in surface coordinates; only its part inside
        // the source rectangle is written.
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
                // Mask coordinates are the destination coordinates minus the adjusted dstX, dstY.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int Fa = (255-(dv&0xff));
                    int Fb = (255);

                    // Fa plus dv equals 255, so the sum is 255*255 whatever dv is; dv=40 gives
                    // 54825+10200+127 = 65152, and 65152/255 = 255.
                    int da = ((255)*Fa+(dv&0xff)*Fb+127)/255;
                    // Clamp to the byte range before the narrowing cast.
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
