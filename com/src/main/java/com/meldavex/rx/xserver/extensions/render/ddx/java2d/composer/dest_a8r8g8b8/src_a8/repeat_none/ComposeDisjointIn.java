/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination with the disjoint In rule,
 * without repeating the source. compose reads both raw buffers, takes the whole destination extent
 * when no clip is given, trims each clip box to the source rectangle mapped into destination
 * space, and rewrites each covered pixel in place. Only the result's alpha survives; red, green
 * and blue are written as zero.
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

public class ComposeDisjointIn implements IComposer {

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

        // A null clip stands for the destination drawable's full extent, so the box loop always
        // has a region to walk.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to zero and the destination origin shifted by the same
        // amount, so srcX=-3, dstX=10 becomes srcX=0, dstX=13 and the two stay aligned.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;

        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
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
                // Strides are element counts here: bytes for the A8 source, ints for the ARGB
                // destination, since both indices are plain array positions advanced by one per
                // pixel.
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    // fa is max(0, 1 - (1 - dstAlpha)/srcAlpha) on a 0..255 scale; a zero source
                    // alpha yields Integer.MAX_VALUE, which the next line turns into 0. Example:
                    // sa=200, dstAlpha=150 gives 255*105/200=133, so fa=255-133=122.
                    int fa = (sv & 0xff) != 0 ? (255 * (255 - (dv >>> 24))) / (sv & 0xff) : Integer.MAX_VALUE;
                    fa = (fa > 255) ? 0 : (255 - fa);
                    // Adding 127 before dividing by 255 rounds to nearest: sa=200, fa=122 gives
                    // 24527/255=96.
                    int da = ((sv & 0xff) * fa + 127) / 255;
                    dstRawStorage[dstix] = da << 24;

                    srcix++;
                    dstix++;

                }

            }

        }

    }
}
