/*
 * Blends source and destination channels by weights with rounding and a 255 cap. The source weight
 * fa ends at 255 minus 255, which is zero, and the destination weight fb is 255. So although
 * source pixels are read, each written pixel holds the destination's own three low bytes with the
 * top byte cleared. The setup matches the other composers here: both buffers and strides, a clip
 * from the destination extents when none is given, negative source offsets folded into the
 * destination, and clip boxes clamped to the translated source rectangle.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointAtopReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Shift a negative source offset onto the destination so both still point at corresponding
        // pixels.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is cut to the source footprint in destination space; a non-overlapping box
            // leaves an empty span.
            if(dx1 < srcX + toDestX) dx1 = srcX  + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY  + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2+ toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2+ toDestY;

            for(int y = dy1; y < dy2; y++)
            {
                // Row start in the source array: the destination row and column minus the
                // translation, with the row scaled by the source stride.
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                for(int x=dx1; x < dx2; x++, ++srcix, ++dstix)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    int fb = 0xFF;  //no need check, it is max val
                    int fa = 0xFF;
                    // fa starts at 255, so the else branch sets the source weight to 0.
                    if(fa> 255) fa = 0;  else fa = 0xFF - fa;

                    // With fa at 0 and fb at 255, a destination value of 100 gives (25500 + 127) /
                    // 255 = 100, so every channel keeps the destination value and the cap is not
                    // reached.
                    int dr =  (( (sv        & 0x000000FF) * fa + (dv    & 0x000000FF) * fb + 127 )/255); if(dr > 0x000000FF) dr = 0x000000FF;
                    int dg =  (( ((sv >>>  8) & 0x000000FF) * fa + ((dv >>>  8) & 0x000000FF) * fb + 127 )/255); if (dg > 0x000000FF) dg = 0x000000FF;
                    int db =  (( ((sv >>> 16) & 0x000000FF) * fa + ((dv >>> 16) & 0x000000FF) * fb + 127 )/255); if (db > 0x000000FF) db=0x000000FF;

                    // Repacking into bits 0 to 23 clears the top byte of each written pixel.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
