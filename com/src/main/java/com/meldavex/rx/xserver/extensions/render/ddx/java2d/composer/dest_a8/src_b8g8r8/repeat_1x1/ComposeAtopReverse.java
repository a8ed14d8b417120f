/*
 * Recomputes each destination byte inside the clip region of a one-byte-per-pixel buffer from a
 * factor and the byte itself. A null clip becomes a region over the drawable's extents. The result
 * works out to 0xFF for every pixel covered.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        for ( Box box : dstClipOnSurface ) {
            int  dx1 = box.getX1();
            int  dy1 = box.getY1();
            int  dx2 = box.getX2();
            int  dy2 = box.getY2();

            for ( int y = dy1; y < dy2; y++ ) {
                // Index of the box's first byte on row y; boxes are half-open.
                int dstix = y * dstStride + dx1;

                for ( int x = dx1; x < dx2; x++ ) {
                    byte dv = dstRawStorage[ dstix ];

                    // fa is the complement of the destination value, 255 minus d; d = 0x40 gives
                    // 191.
                    int fa = 0x000000FF - (0x000000FF & dv);
                    // fa plus d is always exactly 255, so every covered pixel becomes 0xFF and the
                    // clamp below never changes it; d = 0x40 gives 191 + 64 = 255.
                    int da = (fa + (0x000000FF & dv));
                    if ( da > 0x000000FF ) da = 0x000000FF;
                    dstRawStorage[ dstix ] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
