/*
 * Blends a 1-bit source mask onto a 32-bit ARGB destination inside the clip with a disjoint-xor
 * rule. A negative source origin is moved to zero, and each clip box is cut to the source extent
 * mapped into destination space. Each row then advances a source bit index and a destination int
 * index in step. Both blend factors are worked out per pixel from the source bit and the
 * destination alpha, while the colour channels are scaled by fb alone.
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

// XOR: Fa = (1-Adest) / Asource, Fb = (1-Asource) / Adest
public class ComposeDisjointXor implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The word stride times 32 gives bits per row, which the bit index below needs.
        int srcStride = srcBuffer.getStorageStride()<<5;// in bits

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to 0 shifts the destination by the same amount, keeping
        // the mapping between them.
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

            // Clamping to the source extent in destination space; an emptied box leaves the loops
            // with nothing to do.
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;


            for(int y=dy1; y < dy2; y++){
                // srcix counts bits across source rows; dstix counts ints, one per destination
                // pixel.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for(int x=dx1; x < dx2; x++){

                    // Takes bit 31 - (srcix & 31) of word srcix >> 5, so bit 0 of a row is the top
                    // bit of its first word.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 1;
                    int dv = dstRawStorage[dstix];

                    int fa;
                    int faDiv =sv*255;
                    // A clear bit makes faDiv 0, which takes Integer.MAX_VALUE and is clamped to
                    // 255; with a set bit fa is 255 - Adest, so Adest 128 gives 255*127/255 = 127.
                    fa = (faDiv == 0) ? Integer.MAX_VALUE : 255 * (255-(dv >>> 24)) / (sv*255);
                    if(fa>255) fa=255;

                    int fb;
                    int fbDiv = dv >>> 24;
                    // The same guard covers a zero destination alpha; with Adest above 0, a set
                    // bit gives 0 and a clear bit gives at least 65025/255 = 255 once clamped.
                    fb = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - sv*255) / (dv >>> 24);  // Fb = (1-Asource) / Adest
                    if(fb > 255) fb = 255;

                    // A set bit over Adest 128 gives (255*127 + 0 + 127)/255 = 127, a clear bit
                    // keeps the destination alpha, and a set bit over Adest 255 gives 0 because
                    // both factors are 0.
                    int da = (sv*255 * fa + (dv >>> 24) * fb + 127) / 255; // Aresult = Asource * 255 * Fa + Adest * Fb
                    if(da>255) da = 255;

                    // A rounded scale by fb: a clear bit keeps the colour, and a set bit over a
                    // non-zero alpha zeroes it.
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
