/*
 * Blends a 1-bit source into an 8-bit destination alpha plane in place, weighting the source by
 * the destination alpha and the destination by the inverse source alpha. The constructor keeps a
 * 32-bit mask image, indexed from the destination offset in step with the pixels. Each compose
 * call takes the raw storage of both drawables and folds negative source offsets into the
 * destination offset. It then clamps each clip box to the source rectangle in destination space
 * before walking it row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination holds one byte per pixel, and its stride is used directly as bytes per
        // row.
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source stride is treated as ints per row and shifted by 5 to count bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Shifting dstX by the same amount keeps the source-to-destination offset fixed while
        // starting the source at column 0; srcX=-2, dstX=5 becomes 0 and 7.
        if(srcX<0) {
            dstX-=srcX;
            srcX = 0;
        }

        if(srcY<0) {
            dstY-=srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping to srcX+toDestX and srcX2+toDestX keeps reads inside the source; with
            // toDestX=5 and a 16-wide source at translation 0, columns stay within 5..21.
            if(dx1<(srcX+toDestX))
                dx1 = srcX+toDestX;
            if(dy1<(srcY+toDestY))
                dy1 = srcY+toDestY;
            if(dx2>(srcX2+toDestX))
                dx2 = srcX2+toDestX;
            if(dy2>(srcY2+toDestY))
                dy2 = srcY2+toDestY;

            for(int y=dy1;y<dy2;y++) {
                // srcix is a bit index: the source row times its bit stride, plus the source
                // column.
                int srcix = ((y-toDestY)*srcStride)+(dx1-toDestX);
                int dstix = (y*dstStride)+dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
                    int sv = srcRawStorage[(srcix >> 5)] >>> (31 - (srcix & 31)) & 1;
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fa = (dv&0xFF);
                    int fbA = (255-((sv)*255));
                    // With fbA the inverse source alpha this reduces to dv: dv=90 stays 90 whether
                    // the bit is set or clear.
                    int da = ((((sv)*255)*fa)+((dv&0xFF)*fbA)+127)/255;
                    if(da>255)
                        da=255;
                    dstRawStorage[dstix]= (byte)da;
                }
            }
        }
    }
}
