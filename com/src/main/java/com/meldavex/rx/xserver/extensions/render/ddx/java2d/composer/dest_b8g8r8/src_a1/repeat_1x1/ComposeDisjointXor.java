/*
 * Recomputes each destination pixel inside the clip from the top bit of the source's first stored
 * pixel. The colour is kept when that bit is clear, and zero colour is written when it is set.
 * Setup reads the destination array, its stride and the source bit once. The loop then visits
 * every box of the clip, or of the destination drawable's extents when no clip is passed, row by
 * row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer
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
                int dstix = (y * dstStride) + dx1;
                for( int x=dx1; x<dx2; x++ )
                    {
                    int dv = dstRawStorage[dstix];
                    // fa is 0 when sv is 1 (0/255). When sv is 0 it takes Integer.MAX_VALUE to
                    // avoid dividing by zero, and the next line clamps that to 255.
                    int fa = ( (sv * 255) != 0) ? ( 0 / (sv * 255) ) : Integer.MAX_VALUE;
                    if (fa > 255) fa = 255;
                    // fb is 255 for sv 0 and 0 for sv 1, so it acts below as a keep-or-clear
                    // factor on every channel.
                    int fb = (255*(255 - (sv * 255))/255);
                    if (fb > 255) fb = 255;
                    int dr = (((( dv       & 0xff)*fb)+127) / 255);
                    int dg = (((((dv >>> 8)& 0xff)*fb)+127) / 255);
                    int db = (((((dv >>> 16)& 0xff)*fb)+127) / 255);
                    // The result has a zero top byte, with each channel byte back in the position
                    // it was read from.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    }
                }
            }
        }
    }
