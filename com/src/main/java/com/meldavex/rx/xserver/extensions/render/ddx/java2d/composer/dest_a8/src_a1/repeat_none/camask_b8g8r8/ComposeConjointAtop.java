/*
 * Blends a 1-bit source into an 8-bit destination alpha plane in place, deriving both blend
 * weights from the destination alpha and the source bit with division and clamping. The
 * constructor keeps a 32-bit mask image, indexed from the destination offset in step with the
 * pixels. Each compose call takes the raw storage of both drawables and folds negative source
 * offsets into the destination offset. It clamps every clip box to the source rectangle in
 * destination space. Pixels are then read, combined and written back row by row.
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

public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // The source stride, in ints, is shifted by 5 so that srcix can count bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if(srcX<0) {
            dstX-=srcX;
            srcX = 0;
        }

        // As with x, dstY absorbs a negative srcY so that toDestY is unchanged: srcY=-1, dstY=8
        // becomes 0 and 9.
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

            if(dx1<(srcX+toDestX))
                dx1 = srcX+toDestX;
            if(dy1<(srcY+toDestY))
                dy1 = srcY+toDestY;
            if(dx2>(srcX2+toDestX))
                dx2 = srcX2+toDestX;
            if(dy2>(srcY2+toDestY))
                dy2 = srcY2+toDestY;

            // Both bounds are exclusive, as the box ends are, so dy2-dy1 rows are drawn.
            for(int y=dy1;y<dy2;y++) {
                int srcix = ((y-toDestY)*srcStride)+(dx1-toDestX);
                int dstix = (y*dstStride)+dx1;
                // The mask row length is the image width, one int per pixel, with its origin at
                // the adjusted (dstX,dstY).
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
                    int sv = srcRawStorage[(srcix >> 5)] >>> (31 - (srcix & 31)) & 1;    
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = (255);
                    // faA works out to dv exactly, which is at most 255.
                    int faA = ((255*(dv&0xFF))/faDivA);
                    if(faA>255)
                        faA=255;
                    int fbDiv = (dv&0xFF);
                    // A zero dv would divide by zero, so it takes a sentinel that the next line
                    // maps to weight 0.
                    int fbA = (fbDiv==0?((Integer.MAX_VALUE)):((255*((sv)*255))/fbDiv));
                    // With a set bit dv=128 gives 65025/128=508, above 255, so fbA is 0. dv=255 gives 255, and
                    // 255-255=0. A clear bit gives 0, so fbA is 255.
                    fbA = fbA>255?(0):(255-fbA);
                    // The result is dv either way: a set bit with dv=200 leaves 200 through faA, a clear one through fbA.
                    int da = ((((sv)*255)*faA)+((dv&0xFF)*fbA)+127)/255;
                    if(da>255)
                        da=255;
                    // The cast stores 0..255 as a signed byte, and reads undo that with &0xFF.
                    dstRawStorage[dstix]= (byte)da;
                }
            }
        }
    }
}
