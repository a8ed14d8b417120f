/*
 * For each clipped 32-bit ARGB destination pixel, writes an alpha equal to the source mask bit
 * times the destination's own alpha. The colour bytes are cleared to zero. A negative source
 * origin is first moved to zero, and clip boxes are cut to the source extent mapped into
 * destination space. Each row then pairs a source bit index with a destination int index.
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

// IN: Fa = Adest
public class ComposeIn implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Multiplying the word stride by 32 gives a bit stride for addressing single mask bits.
        int srcStride = srcBuffer.getStorageStride()<<5;// in bits

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting the destination by the part of the source origin below zero keeps the source
        // and destination aligned.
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

            // Clamping each box to the source area in destination space keeps reads inside the
            // source rectangle; an emptied box skips the loops.
            if(dx1 < srcX+toDestX){
                dx1 = srcX+toDestX;
            }
            if(dy1 < srcY+toDestY){
                dy1 = srcY+toDestY;
            }
            if(dx2 > srcX2+toDestX){
                dx2 = srcX2+toDestX;
            }
            if(dy2 > srcY2+toDestY){
                dy2 = srcY2+toDestY;
            }

            for(int y=dy1; y < dy2; y++){
                // The bit offset within the row is dx1 - toDestX, which is the source column.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for(int x=dx1; x < dx2; x++){

                    // The most significant bit of each word comes first: srcix 37 reads bit 26 of
                    // word 1.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 1;
                    int dv = dstRawStorage[dstix];

                    int fa = dv >>> 24;
                    // A set bit keeps the destination alpha ((255*200 + 127)/255 = 200), and a
                    // clear bit gives 0.
                    int da = (sv*255 * fa + 127) / 255;

                    // Only the alpha byte is set, so red, green and blue become 0 in each pixel
                    // visited.
                    dstRawStorage[dstix] = (da << 24);

                    srcix++;
                    dstix++;

                }
            }

        }

    }
}
