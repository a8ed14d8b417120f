/*
 * Blends a source picture into a destination picture through a mask image that carries a separate
 * weight for each color channel, and writes the result into the destination's int pixel array in
 * place. compose reads the raw arrays and strides of both drawables and of the mask. It shifts the
 * origins so the source starts at a nonnegative point, then clips every box of the destination
 * clip to the source rectangle placed in destination space. Each covered pixel gets a source
 * weight derived from its mask byte, while the destination channel keeps full weight.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOverReverse implements IComposer {
    /**
     * Holds the per-channel weights, read at (x - dstX, y - dstY). Its raster must be backed by an
     * int buffer, or the cast in compose throws.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        int sv, dv, mv;
        int dstix, srcix, maskix;
        int dr, dg, db;

        {
            final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
            final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
            final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

            final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            final int dstStride = surfaceBuffer.getStorageStride();

            final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
            final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
            final int srcStride = srcBuffer.getStorageStride();

            final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
            final int maskStride = maskImage.getWidth();

            // With no clip, the whole destination drawable is the area to fill.
            if (dstClipOnSurface == null)
                dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

            // Folds a negative source origin into the destination origin, so srcX=-3, dstX=10
            // becomes srcX=0, dstX=13.
            if (srcX < 0) {
                dstX -= srcX;
                srcX = 0;
            }

            if (srcY < 0) {
                dstY -= srcY;
                srcY = 0;
            }

            final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
            final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
            final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
            final int toDestX = dstX - srcX;
            final int toDestY = dstY - srcY;

            for (Box box: dstClipOnSurface) {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();

                // Clamps the box to the mapped source rectangle. With dstX=13, srcX=0, width 50
                // and no translation, x covers [13, 63). A box fully outside leaves dx1 >= dx2, so
                // no pixel is touched.
                if (dx1 < srcX+toDestX)
                    dx1 = srcX+toDestX;
                if (dy1 < srcY+toDestY)
                    dy1 = srcY+toDestY;
                if (dx2 > srcX2+toDestX)
                    dx2 = srcX2+toDestX;
                if (dy2 > srcY2+toDestY)
                    dy2 = srcY2+toDestY;

                for(int y=dy1;y<dy2;y++) {
                    srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                    dstix = y*dstStride + dx1;
                    maskix = (y-dstY)*maskStride + (dx1-dstX);

                    for (int x=dx1;x<dx2;x++) {
                        sv = srcRawStorage[srcix];
                        dv = dstRawStorage[dstix];
                        mv = maskRawStorage[maskix];

                        int faDivR = mv&0xff;
                        int faDivG = (mv>>>8)&0xff;
                        int faDivB = (mv>>>16)&0xff;

                        // 65025/m is at least 255 for every m from 1 to 255, and m=0 takes
                        // MAX_VALUE, so faR always ends at 0. For example, m=128 gives 508, which
                        // is over 255, and m=255 gives 255-255.
                        int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xff*0xff)/faDivR;
                        int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xff*0xff)/faDivG;
                        int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xff*0xff)/faDivB;
                        faR = (faR > 0xff) ? 0 : 0xff - faR;
                        faG = (faG > 0xff) ? 0 : 0xff - faG;
                        faB = (faB > 0xff) ? 0 : 0xff - faB;

                        // Source red is in bits 16-23 and destination red is in the low byte. With
                        // faR at 0 this is (255*d + 127)/255, which is d.
                        dr = ((((sv>>>16)&0xff) * faR) + 255 * (dv&0xff) + 127) / 255;
                        if(dr > 0xff) dr = 0xff;
                        dg = ((((sv>>>8)&0xff) * faG) + 255* ((dv>>>8)&0xff) + 127) / 255;
                        if(dg > 0xff) dg = 0xff;
                        db = (((sv&0xff) * faB) + 255 * ((dv>>>16)&0xff) + 127) / 255;
                        if(db > 0xff) db = 0xff;

                        dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

                        srcix++;
                        dstix++;
                        maskix++;
                    }
                }
            }
        }
    }
}
