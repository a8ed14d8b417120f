/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination with the disjoint Out rule,
 * without repeating the source. compose reads both raw buffers, takes the whole destination extent
 * when no clip is given, trims each clip box to the source rectangle mapped into destination
 * space, and overwrites each covered pixel. Only the result's alpha is kept; the colour channels
 * become zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOut implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A null clip is replaced by a region covering the destination drawable's full extent.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;

        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;
        // toDestX/toDestY turn a source coordinate into a destination one: after srcX=0, dstX=13,
        // source column c lands on destination column c+13.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        int dx1,dy1,dx2,dy2;

        for (Box box : dstClipOnSurface) {
            //destination clip box
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            //Calculating coincidence area
            //Adjusting to source
            if (dx1 < (srcX + toDestX))
                dx1 =  srcX + toDestX;
            if (dy1 < (srcY + toDestY))
                dy1 = srcY + toDestY;
            //Adjusting to source
            if (dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Both indices advance by one per pixel, so the strides count array elements,
                // bytes in the source and ints in the destination.
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    // fa is min(1, (1 - dstAlpha)/srcAlpha) on a 0..255 scale; a zero source alpha
                    // gives Integer.MAX_VALUE, clamped to 255 next, and the written alpha is then
                    // 0 anyway. Example: sa=200, dstAlpha=150 gives 255*105/200=133.
                    int fa = (sv & 0xff) != 0 ? (255 * (255 - (dv >>> 24))) / (sv & 0xff) : Integer.MAX_VALUE;
                    if(fa > 255) fa = 255;
                    // Rounded product: sa=200, fa=133 gives 26727/255=104, stored as the alpha
                    // byte with zero colour.
                    int da = ((sv & 0xff) * fa + 127) / 255;
                    dstRawStorage[dstix] = (da << 24);

                    srcix++;
                    dstix++;

                }

            }

        }

    }

}
