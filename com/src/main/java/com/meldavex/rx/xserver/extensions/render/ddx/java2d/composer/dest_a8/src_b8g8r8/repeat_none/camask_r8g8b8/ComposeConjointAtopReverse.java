/*
 * Recomputes each byte of an 8-bit-per-pixel destination surface over the clip boxes, each cut
 * down to the source drawable's rectangle in destination space. compose fetches the byte buffer
 * and stride, uses the drawable extents when the clip is null, and folds negative source origins
 * into the destination origin. It then runs a row loop and a column loop that move a destination
 * index and a mask index together.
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

public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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

        // Without a clip, the whole destination drawable is processed.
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
            if(dx1 < srcX+toDestX)
                dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY)
                dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX)
                dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY)
                dy2 = srcY2+toDestY;

            for(int y = dy1; y < dy2; y++) {
                // This is the row start in the byte buffer, one byte per pixel.
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Fa starts as dv, since 255*dv/255 equals dv; the next line makes it 255-dv
                    // because dv never exceeds 255.
                    int Fa = (Math.min(255,(255*(dv&0xff))/255));
                    Fa = (Fa > 255 ? 0 : 255-Fa);
                    int d = (dv&0xff);
                    // d=0 uses Integer.MAX_VALUE in place of the quotient to avoid dividing by
                    // zero, and the cap below then sets Fb to 255; any d from 1 to 255 also gives
                    // 65025/d of at least 255.
                    int Fb = (d == 0 ? Integer.MAX_VALUE : 255*255/d);
                    if(Fb > 255)
                        Fb = 255;

                    // Fa*255 + dv*255 is 255*255, so da is 255 for every dv; d=0 gives
                    // (65025+0+127)/255 = 255.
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
