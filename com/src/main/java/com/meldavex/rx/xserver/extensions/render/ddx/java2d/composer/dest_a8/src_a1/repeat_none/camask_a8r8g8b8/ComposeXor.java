/*
 * Composes a 1-bit source into an 8-bit destination alpha plane through the alpha byte of a 32-bit
 * mask image, writing results back into the destination array. Each compose call takes the raw
 * storage of both drawables and shifts negative source offsets onto the destination. For each clip
 * box it clamps the box to the source rectangle placed in destination space. Inside that box, rows
 * run top to bottom and pixels left to right, with the source, destination and mask indexes
 * advanced together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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

/**
 * Composites a 1-bit source into an 8-bit alpha destination, weighting the old destination by the
 * inverse of the source alpha scaled by the mask alpha.
 */
public class ComposeXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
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
        // Source rows are measured in bits: the stored stride is read as ints per row and shifted
        // left by 5, so each row spans stride*32 pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Without a clip, the whole destination drawable, taken from its extents, is composed.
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

        // srcX2 and srcY2 are the exclusive right and bottom source edges, offset by the surface
        // translation of the source picture.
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

            for(int y=dy1;y<dy2;y++) {
                int srcix = ((y-toDestY)*srcStride)+(dx1-toDestX);
                int dstix = (y*dstStride)+dx1;
                // Mask coordinates start at (dstX,dstY), and the mask row length is the image
                // width, one int per pixel.
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
                    // Bit 0 of a row is the most significant bit of its int, so srcix=37 reads int
                    // 1 shifted right by 26.
                    int sv = srcRawStorage[(srcix >> 5)] >>> (31 - (srcix & 31)) & 1;
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Source weight is the inverse destination alpha; destination weight is the
                    // inverse of the source alpha scaled by the mask alpha.
                    int fa = 255-(dv&0xFF);
                    // With a clear bit, fbA is 255 and the source term is zero, so the pixel keeps
                    // dv.
                    int fbA = 255-(sv*(mv>>>24));
                    // Adding 127 rounds to nearest. Example: sv=1, dv=100, mask alpha 200 gives
                    // (31000+5500+127)/255 = 143.
                    int da = ((((sv)*(mv>>>24))*fa)+((dv&0xFF)*fbA)+127)/255;
                    if(da>255)
                        da=255;
                    // Values 0..255 are stored as signed bytes, which is why reads mask them with
                    // 0xFF.
                    dstRawStorage[dstix]= (byte)da;
                }
            }
        }
    }
}
