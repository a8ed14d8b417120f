/*
 * Blends the single source pixel at index 0 into every clipped destination pixel with the Xor
 * rule. Each channel is the source channel times 255 minus the destination alpha, plus the
 * destination channel times 255 minus the source alpha, divided by 255 with rounding and capped at
 * 255. The destination pixel is read and rewritten in place, one row of each clip box at a time,
 * and a null clip means the whole destination drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for:
 * <ul>
 * <li>Destination Picture: a8r8g8b8</li>
 * <li>Source Image: a8r8g8b8</li>
 * <li>Repeat Type: 1x1</li>
 * </ul>
 */
public class ComposeXor implements IComposer {
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get surface information

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int[] dDstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
        final int dstStride = dstSurfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        final int[] dSrcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
        final int sv = dSrcRawStorage[0];

        final Region clip = dstClipOnSurface!=null?dstClipOnSurface: RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // compose
        for (final Box box : clip) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int dy=dy1; dy<dy2; ++dy) {
                int dstix = dy * dstStride + dx1;

                for (int dx=dx1; dx<dx2; ++dx) {
                    final int dv = dDstRawStorage[dstix];
                    // fa = 1 - alpha(dst), fb = 1 - alpha(src), scaled to [0-255]
                    final int fa = 255 - (dv>>>24);
                    // fb depends only on sv, so it has the same value for every pixel.
                    final int fb = 255 - (sv>>>24);

                    // Adding 127 rounds to nearest. Example: source 0x80FF0000 over destination
                    // 0xFF0000FF gives fa 0 and fb 127, so alpha is (255*127+127)/255 = 127, red
                    // is 0 and blue is 127, and the pixel becomes 0x7F00007F.
                    int da = (((sv>>>24)   * fa +    (dv>>>24)   * fb + 127) / 255);
                    if( da > 255 ) da = 255;
                    int dr = (((sv>>>16&0xff) * fa +    (dv>>>16&0xff) * fb + 127) / 255);
                    // Colour can pass 255 when a channel exceeds its alpha: red 255 in both pixels
                    // with both alphas 0 gives (130050+127)/255 = 510, which is capped here.
                    if( dr > 255 ) dr = 255;
                    int dg = (((sv>>> 8&0xff) * fa +    (dv>>> 8&0xff) * fb + 127) / 255);
                    if( dg > 255 ) dg = 255;
                    int db = (((sv&0xff)      * fa +    (dv&0xff)      * fb + 127) / 255);
                    if( db > 255 ) db = 255;

                    dDstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db<<0;
                    ++dstix;
                }
            }
        }
    }

}
