/*
 * Blends a 1-bit source mask onto a 32-bit ARGB destination inside the clip, one pixel at a time,
 * using a disjoint-over rule. A negative source origin is first moved to zero. Each clip box is
 * then cut to the source's extent mapped into destination space, and each row steps a source bit
 * index and a destination int index together. With the arithmetic below, a clear bit leaves the
 * pixel as it was. A set bit makes the pixel opaque and clears its colour, unless the destination
 * alpha was 0.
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

// OVER: Fa = 1, Fb = (1-Asource) / Adest
public class ComposeDisjointOver implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The stride is multiplied by 32, turning ints per row into bits per row, so a bit index
        // is row * stride + column.
        int srcStride = srcBuffer.getStorageStride()<<5;// in bits

        // With no clip, the drawable's whole extents serve as a single region.
        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination shifted by the same amount,
        // so the two stay aligned: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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

            // Each box is cut to the source rectangle in destination space; box x 0..100 with srcX
            // 0, toDestX 13 and srcX2 40 gives 13..53, and a cut leaving dx1 >= dx2 or dy1 >= dy2
            // runs no iterations.
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;


            for(int y=dy1; y < dy2; y++){
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for(int x=dx1; x < dx2; x++){

                    // Bits are read from the most significant end of word srcix >> 5, so srcix 37
                    // reads word 1 shifted right by 26.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 1;
                    int dv = dstRawStorage[dstix];

                    int fb;
                    int fbDiv = dv >>> 24;
                    // A zero destination alpha takes Integer.MAX_VALUE instead of dividing, and
                    // the clamp brings that to 255; Adest 128 with a clear bit gives 65025 / 128 =
                    // 508, clamped to 255, and with a set bit gives 0.
                    fb = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - sv*255) / (dv >>> 24); // Fb = (1-Asource) / Adest
                    if(fb > 255) fb = 255;

                    // Adding 127 before dividing by 255 rounds to nearest: Adest 128 with a clear
                    // bit gives (32640 + 127) / 255 = 128, and a set bit gives (65025 + 127) / 255
                    // = 255.
                    int da = (255*(sv*255) + (dv >>> 24)*fb + 127) / 255; // Aresult = Asource * 255 * Fa + Adest * Fb
                    if(da>255) da = 255;

                    // The colour channels are only scaled by fb, so fb 255 keeps a channel
                    // ((200*255 + 127)/255 = 200) and fb 0 zeroes it.
                    int dr = ((dv >>> 16) & 0xFF) * fb;
                    dr = (dr + 127) / 255;
                    int dg = ((dv >>> 8) & 0xFF) * fb;
                    dg = (dg + 127) / 255;
                    int db = ((dv) & 0xFF) * fb;
                    db = (db + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;

                }
            }

        }

    }


}
