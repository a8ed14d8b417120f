package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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
 * Scales each destination channel by the source bit times the matching mask channel, rewriting the
 * surface's int array in place.
 */
public class ComposeDisjointInReverse implements IComposer
{
    private final BufferedImage maskImage;
    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        // getData() copies the mask raster on every call, and rows are read at the image width.
        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the full drawable extent.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin moves the destination by the same amount, so reads start at 0.
        if( srcX < 0) { dstX -= srcX; srcX = 0; }
        if( srcY < 0) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping to the mapped source bounds can empty a box, and its loops then write
            // nothing.
            if(dx1<srcX+toDestX) { dx1 = srcX+toDestX; }
            if(dy1<srcY+toDestY) { dy1 = srcY+toDestY; }
            if(dx2>srcX2+toDestX) { dx2 = srcX2+toDestX; }
            if(dy2>srcY2+toDestY) { dy2 = srcY2+toDestY; }

            for(int y=dy1; y<dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask is indexed relative to the adjusted dstX and dstY.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // per-channel destination factor (fb) from the mask
                    int fbDiv = 255;
                    int fbR = ((255*(255-sv*(mv&0xFF)))/255);  int fbG = ((255*(255-sv*((mv>>>8)&0xFF)))/255);  int fbB = ((255*(255-sv*((mv>>>16)&0xFF)))/255);
                    // After this step, fb equals the source bit times the mask channel, since 255 -
                    // (255 - sv*m) = sv*m.
                    fbR = (fbR>255 ? 0 : 255-fbR); fbG = (fbG>255 ? 0 : 255-fbG); fbB = (fbB>255 ? 0 : 255-fbB);

                    // Under a set source bit, a destination of 200 with mask 51 gives
                    // (200*51+127)/255 = 40. Mask 0 or a clear bit clears the channel and mask 255
                    // under a set bit keeps it.
                    int dr = (((dv&0xFF)*fbR + 0x7f)/255);
                    int dg = ((((dv>>>8)&0xFF)*fbG + 0x7f)/255);
                    int db = ((((dv>>>16)&0xFF)*fbB + 0x7f)/255);
                    // Red goes in the low byte and blue in bits 16 to 23, and the top byte becomes
                    // zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|(dr);
                }
            }
        }

    }
}
