/*
 * Applies a one-bit source alpha to the destination's colour channels within the clip. While the
 * bit is clear, each pixel's channels are multiplied by 255/255 and stay the same; when it is set,
 * they drop to zero. The top bit of the source array's first element is sampled once, and a
 * missing clip is replaced by the destination drawable's extents. Each clip box is then scanned
 * row by row through the destination's int storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer
    {
    @Override
    public void compose(
        Picture srcPicture,
        Picture dstPicture,
        Region dstClipOnSurface,
        int srcX,
        int srcY,
        int dstX,
        int dstY)
        {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // alpha bit of the single repeated source pixel
        int sv = ((srcRawStorage[0] >>> 31));

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

        for( Box box: dstClipOnSurface)
            {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for( int y=dy1; y<dy2; y++ )
                {
                // The row index comes from surface coordinates: y rows of dstStride ints plus the
                // box's left edge, advanced by one per pixel in the inner loop.
                int dstix = (y * dstStride) + dx1;
                for( int x=dx1; x<dx2; x++ )
                    {
                    int dv = dstRawStorage[dstix];
                    int fb = (255*(255 - (sv * 255))/255);
                    if (fb > 255) fb = 255;
                    // Each channel byte is masked out, scaled by fb and rounded; e.g. 100 with fb
                    // 255 is (25500+127)/255 = 100.
                    int dr = (((( dv       & 0xff)*fb)+127) / 255);
                    int dg = (((((dv >>> 8)& 0xff)*fb)+127) / 255);
                    int db = (((((dv >>> 16)& 0xff)*fb)+127) / 255);
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    }
                }
            }
        }
    }
