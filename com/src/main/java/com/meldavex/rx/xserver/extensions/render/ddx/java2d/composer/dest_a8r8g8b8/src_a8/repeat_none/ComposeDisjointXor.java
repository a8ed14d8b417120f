/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination with the disjoint Xor rule,
 * without repeating the source. compose reads both raw buffers, takes the whole destination extent
 * when no clip is given, trims each clip box to the source rectangle mapped into destination
 * space, and rewrites each covered pixel. The new alpha mixes both alphas through two factors, fa
 * and fb, while colour channels are only scaled by fb.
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

public class ComposeDisjointXor implements IComposer {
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

        // A null clip stands for the destination drawable's full extent.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Negative source coordinates are moved to zero and the destination origin shifted by the
        // same amount, so srcY=-2, dstY=5 becomes srcY=0, dstY=7.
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
        // toDestX/toDestY convert source coordinates to destination ones and are reused for both
        // the box trim and the per-row source index.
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
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    // fa is min(1, (1 - dstAlpha)/srcAlpha) on a 0..255 scale; a zero source alpha
                    // gives Integer.MAX_VALUE, clamped to 255.
                    int fa = (sv & 0xff) != 0 ? (255 * (255 - (dv >>> 24))) / (sv & 0xff) : Integer.MAX_VALUE;
                    if(fa > 255) fa = 255;
                    // fb mirrors fa with the alphas swapped; a zero destination alpha likewise
                    // ends at 255.
                    int fb = (dv >>> 24) != 0 ? (255 * (255 - (sv & 0xff))) / (dv >>> 24) : Integer.MAX_VALUE;
                    if(fb > 255) fb = 255;
                    // Example: sa=200, dstAlpha=150 gives fa=fb=133, alpha
                    // (26600+19950+127)/255=183 and red 100 becomes 52; sums above 255 are clamped
                    // next.
                    int da = ((sv & 0xff) * fa + (dv >>> 24) * fb + 127) / 255;
                    if(da > 255) da = 255;
                    int dr = (((dv >>> 16) & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = ((dv & 0xff) * fb + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    srcix++;
                    dstix++;
                }
            }
        }

    }

}
