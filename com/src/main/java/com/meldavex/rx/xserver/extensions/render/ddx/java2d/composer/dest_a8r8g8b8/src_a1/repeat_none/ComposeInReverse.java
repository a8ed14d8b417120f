/*
 * Masks a 32-bit ARGB destination with a 1-bit source inside the clip. Pixels under a set bit keep
 * all four channels, and pixels under a clear bit become 0. A negative source origin is first
 * moved to zero, and clip boxes are cut to the source extent mapped into destination space. Each
 * row then walks a source bit index and a destination int index in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

// InReverse: Fa = 0, Fb = Asource
public class ComposeInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Multiplying the word stride by 32 lets row offsets address individual mask bits.
        int srcStride = srcBuffer.getStorageStride()<<5;// in bits

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The amount by which the source origin is below zero is added to the destination origin
        // before zeroing it, so pixels stay paired.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box : dstClipOnSurface){

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is limited to where the source lies in destination space, and an
            // emptied box produces no iterations.
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;


            for(int y=dy1; y < dy2; y++){
                // The source index counts bits and the destination index counts ints, one ARGB
                // pixel per int.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for(int x=dx1; x < dx2; x++){

                    // Selects bit 31 - (srcix & 31) of word srcix >> 5, so the leftmost mask pixel
                    // is the top bit.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 1;
                    int dv = dstRawStorage[dstix];

                    // Every channel is multiplied by sv*255 with rounding, so a set bit gives
                    // (255*c + 127)/255 = c (200 stays 200) and a clear bit gives 127/255 = 0.
                    int da = (sv*255 * (dv >>> 24) + 127) / 255;

                    int dr = (sv*255 * ((dv >>> 16) & 0xFF) + 127) / 255;

                    int dg = (sv*255 * ((dv >>> 8) & 0xFF) + 127) / 255;

                    int db = (sv*255 * (dv & 0xFF) + 127) / 255;

                    // Each channel is at most 255, so the four bytes pack back without
                    // overlapping.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;

                }
            }

        }

    }
}
