/*
 * Blends a 1-bit source into an 8-bit destination alpha plane in place, one byte per pixel. The
 * constructor keeps a 32-bit mask image, indexed from the destination offset in step with the
 * pixels. Each compose call takes the raw storage of both drawables and shifts negative source
 * offsets onto the destination. For each clip box it clamps the box to the source rectangle mapped
 * into destination space. Rows then run top to bottom, with the source bit, destination byte and
 * mask indexes advancing together.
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

public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The shift by 5 turns a stride in ints into a stride in bits, matching srcix, which
        // counts bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip falls back to a region over the destination drawable's extents.
        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if(srcX<0) {
            dstX-=srcX;
            srcX = 0;
        }

        if(srcY<0) {
            dstY-=srcY;
            srcY = 0;
        }

        // The source's right and bottom edges include its surface translation and act as exclusive
        // limits for dx2 and dy2.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY map source coordinates to destination ones; with srcX=4 and dstX=10,
        // source column 4 lands on column 10.
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if(dx1<(srcX+toDestX))
                dx1 = srcX+toDestX;
            if(dy1<(srcY+toDestY))
                dy1 = srcY+toDestY;
            if(dx2>(srcX2+toDestX))
                dx2 = srcX2+toDestX;
            if(dy2>(srcY2+toDestY))
                dy2 = srcY2+toDestY;

            for(int y=dy1;y<dy2;y++) {
                int srcix = ((y-toDestY)*srcStride)+(dx1-toDestX);
                // Destination indexes use the box coordinates as surface positions without any
                // offset.
                int dstix = (y*dstStride)+dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
                    // The bit is read most significant first: srcix=33 reads int 1 shifted right
                    // by 30.
                    int sv = srcRawStorage[(srcix >> 5)] >>> (31 - (srcix & 31)) & 1;    
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The source fills what the destination alpha leaves uncovered, while the
                    // destination is weighted by the source alpha.
                    int fa = 255-(dv&0xFF);
                    int fbA = ((sv)*255);
                    // Where the bit is set the sum is 255: dv=90 gives (255*165 + 90*255 +
                    // 127)/255 = 255. Where it is clear the result is 0.
                    int da = ((((sv)*255)*fa)+((dv&0xFF)*fbA)+127)/255;
                    if(da>255)
                        da=255;
                    dstRawStorage[dstix]= (byte)da;
                }
            }
        }
    }
}
