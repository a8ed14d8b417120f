/*
 * Recomputes each destination byte inside the clip region of a one-byte-per-pixel buffer from two
 * factors taken from that byte. fa is the complement of the byte and fb is saturated. Their
 * weighted sum is rounded by adding 0x7f and dividing by 255. A null clip becomes a region over
 * the drawable's extents, and every covered pixel ends up at 0xFF.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {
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

                    int fa = ((0x000000FF * (0x000000FF & dv)) / 0x000000FF);
                    // fa never exceeds 255, so it takes the XOR branch. 255 XOR d equals 255 - d
                    // for 0..255, so d = 100 gives 155.
                    fa = fa > 0x000000FF ? (0x00 == 0x0000FF ? 0x000000ff : 0x00000000) : (0x0000FF ^ fa);

                    // 0xFE01 is 0xFF * 0xFF; a zero destination alpha saturates the factor
                    int fb = (0x000000FF & dv) == 0 ? Integer.MAX_VALUE : 0x0000FE01 / (0x000000FF & dv);
                    // Integer.MAX_VALUE for d = 0, and 65025 / d for any d from 1 to 255, are both
                    // at least 255, so fb is always 255. Clamping here also keeps fb * d below
                    // from overflowing int.
                    if ( fb > 0x000000FF ) fb = 0x000000FF;

                    // 255 * (255 - d) + 255 * d is always 65025, so da is (65025 + 127) / 255 =
                    // 255 for every d. For d = 100: 39525 + 25500 + 127 = 65152, and 65152 / 255 =
                    // 255.
                    int da =
                            ( ((0x000000FF*fa) + ((0x000000FF & dv)*fb) + 0x7f)/0x000000FF );

                    if ( da > 0x000000FF ) da = 0x000000FF;

                    dstRawStorage[ dstix ] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
