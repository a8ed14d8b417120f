/*
 * Keeps or clears the destination's colour inside the clip depending on the alpha bit of the
 * source's first stored pixel: a set bit keeps each pixel's channels, and a clear bit turns them
 * to zero. The bit is read once, and a null clip falls back to the destination drawable's extents.
 * The loop then rescales each covered pixel in place through the destination's int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer
    {
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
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
                    // fb is sv times 255, so it is 255 when the bit is set and 0 when it is clear.
                    int fb = sv * 255;
                    // This is rounded scaling: channel 37 with fb 255 gives (9435+127)/255 = 37,
                    // and with fb 0 gives 0.
                    int dr = (((( dv       & 0xff)*fb)+127) / 255);
                    int dg = (((((dv >>> 8)& 0xff)*fb)+127) / 255);
                    int db = (((((dv >>> 16)& 0xff)*fb)+127) / 255);
                    // Channels return to their original byte positions, and the top byte is
                    // written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    }
                }
            }
        }
    }
