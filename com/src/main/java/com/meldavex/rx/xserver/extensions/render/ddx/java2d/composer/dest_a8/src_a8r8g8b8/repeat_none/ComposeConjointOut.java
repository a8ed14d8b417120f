/*
 * Writes the conjoint out blend of a 32-bit source's top-byte alpha into an 8-bit alpha
 * destination, without repeat. Each box of the destination clip, or the full drawable extents if
 * no clip is supplied, is cut to the source's shifted bounds. Each remaining pixel's new alpha is
 * the source alpha times a factor that shrinks as the destination alpha grows.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * 
 * Composes the source picture over the destination picture. Applies the Out compositing rule.
 * 
 * <p>
 * The destination alpha channel is affected. <blockquote> <font color="red"><b>To do</b></font><br>
 * Repeat modes
 * <ul>
 * <li>PictReplicate</li>
 * <li>PictXformReplicate</li>
 * </ul>
 * </blockquote>
 * </p>
 */
public class ComposeConjointOut implements IComposer {

    /**
     * Only the destination buffer is written; source pixels are only read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface==null) {
            // Without a clip, the whole drawable extents are composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // If source is clipped, move dest to account for it
        if (srcX<0) {
            // Example: srcX=-4 and dstX=0 become srcX=0 and dstX=4, so source column 0 lands on
            // destination column 4.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDest converts source coordinates to destination coordinates.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim the box to the source footprint. Boxes that miss the source end with dx1>=dx2
            // or dy1>=dy2 and write nothing.
            if (dx1<srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1<srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2>srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2>srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                // These are the row-major starting indices; srcix is the source pixel that lands
                // on destination (dx1,y).
                int dstix = y * dstStride + dx1;
                for (int x=dx1;x<dx2;x++,srcix++,dstix++) {
                    // Read source pixel
                    int sv = srcRawStorage[srcix];
                    // Read destination pixel
                    byte dv = dstRawStorage[dstix];

                    // Decompose source pixel and compute coefficients
                    int faDiv = sv>>>24;
                    // Fa = 255 - 255*αd/αs, with αs the source alpha and αd the unsigned
                    // destination alpha. It is 0 once the ratio passes 255 or αs is zero.
                    int fa = faDiv==0?Integer.MAX_VALUE:255 * (dv&0xff) / faDiv;
                    // Example: αs=200 and αd=100 give fa=128 and result (25600+127)/255 = 100,
                    // close to αs-αd. Any αd>=αs yields 0.
                    fa = fa > 255?0:255-fa;

                    // Compute destination alpha value
                    int da = ((sv>>>24)*fa + 127) / 255;

                    // Write destination
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }

    
}
