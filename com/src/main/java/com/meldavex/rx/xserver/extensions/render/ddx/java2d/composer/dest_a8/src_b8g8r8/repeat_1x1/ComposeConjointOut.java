/*
 * Replaces each destination byte inside the clip region of a one-byte-per-pixel buffer with a
 * factor computed from that byte: its complement against 255. A null clip becomes a region
 * covering the drawable's extents. Boxes are walked row by row with a running byte index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer {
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
                int dstix = y * dstStride + dx1;

                for ( int x = dx1; x < dx2; x++ ) {
                    byte dv = dstRawStorage[ dstix ];

                    // Scaling by 255 and dividing by 255 returns the masked byte unchanged, so fa
                    // starts as d in 0..255.
                    int fa = ((0x000000FF * (0x000000FF & dv)) / 0x000000FF);
                    // fa never exceeds 255, so it always takes the XOR branch. 255 XOR d is 255 -
                    // d for d in 0..255, so d = 64 gives 191.
                    fa = fa > 0x000000FF ? (0x00 == 0x0000FF ? 0x000000ff : 0x00000000) : (0x0000FF ^ fa);


                    // The complement is stored directly, so 0xFF becomes 0x00 and 0x00 becomes
                    // 0xFF.
                    int da = fa;
                    dstRawStorage[ dstix ] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
