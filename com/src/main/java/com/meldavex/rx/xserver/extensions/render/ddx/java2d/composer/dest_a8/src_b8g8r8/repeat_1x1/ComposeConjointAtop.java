/*
 * Recomputes each destination byte inside the clip region of a one-byte-per-pixel buffer from two
 * factors, fa and fb, both derived from that byte. The weighted sum is rounded by adding 0x7f
 * before dividing by 255, then clamped. A null clip becomes a region over the drawable's extents.
 * Traced through the arithmetic, every byte is written back with its own value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer {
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

                    // Multiplying and dividing by 255 returns the masked byte exactly, so fa
                    // equals d in 0..255 and the clamp below has no effect.
                    int fa = ((0x000000FF * (0x000000FF & dv)) / 0x000000FF);
                    if ( fa > 0x000000FF ) fa = 0x000000FF;

                    // 0xFE01 is 0xFF * 0xFF; a zero destination alpha saturates the factor
                    int fb = (0x000000FF & dv) == 0 ? Integer.MAX_VALUE : 0x0000FE01 / (0x000000FF & dv);
                    // The nested test compares two constants and is false, so any fb above 255
                    // becomes 0. Only d = 255 gives fb = 65025 / 255 = 255, and 255 XOR 255 is
                    // also 0. So fb is 0 for every d; for example, d = 128 gives 508, then 0.
                    fb = fb > 0x000000FF ? (0x00 == 0x0000FF ? 0x000000ff : 0x00000000) : (0x0000FF ^ fb);

                    // With fb at 0 this is (255 * d + 127) / 255, which rounds back to d: d = 128
                    // gives 32767 / 255 = 128.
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
