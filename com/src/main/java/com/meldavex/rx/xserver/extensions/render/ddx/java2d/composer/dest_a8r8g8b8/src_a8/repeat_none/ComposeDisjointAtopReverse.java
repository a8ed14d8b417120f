/*
 * Blends an 8-bit alpha-only source into a packed 32-bit ARGB destination using the reverse
 * disjoint atop rule, in place. The compose method moves a negative source origin onto the
 * destination, narrows each destination clip box to the mapped source rectangle, and blends every
 * pixel inside. fa is the destination's missing coverage relative to sa, capped at 255, and fb is
 * reduced by the source's missing coverage relative to da. Colour is the destination colour scaled
 * by fb, as the source has no colour.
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

public class ComposeDisjointAtopReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // These casts require the destination storage to be an int array of packed pixels and the
        // source storage a byte array of alphas.
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is reset to 0 after the destination origin moves by the same
        // amount, so source rows and columns start no lower than 0.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        //-- get source like translation params
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        //-- compose over clip now (dest clip)
        for (Box box : dstClipOnSurface) {
            // Clamping each box to the translated source rectangle limits writes to pixels that
            // have a source byte; a box with no overlap yields an empty range and is skipped.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //-- checking bounds now
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            //-- compose function per pixel
            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; ++x) {

                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    //-- compose

                    //-- out = src * fa + dst * fb

                    //-- fa = min (1, (1-da)/sa)
                    //-- fb = max (0, 1 - (1-sa)/da)

                    //-- To handle rounding correctly when multiplying 2 8-bit values
                    //-- you add 127 then divide by 255:


                    int fb;
                    int fa = ((sv & 0xff) == 0) ? (Integer.MAX_VALUE) : ((255 * (255 - (dv >>> 24)) / (sv & 0xff)));

                    // fa = 255*(255 - da)/sa, capped at 255; sa = 0 yields 255, but it is
                    // multiplied by sa = 0, so it adds nothing; with sa = 128, da = 200, fa = 109.
                    if (fa > 255)
                        fa = 255;

                    fb = ((dv >>> 24) == 0) ? (Integer.MAX_VALUE) : ((255 * (255 - (sv & 0xff)) / (dv >>> 24)));

                    // fb = 255 - 255*(255 - sa)/da, or 0 when da = 0 or the quotient exceeds 255;
                    // with sa = 128, da = 200, 161 gives fb = 94.
                    fb = (fb > 255) ? 0 : 255 - fb;

                    // With sa = 128, fa = 109, da = 200, fb = 94: (13952 + 18800 + 127) / 255 =
                    // 128.
                    int da = ((sv & 0xff) * fa + (dv >>> 24) * fb + 127) / 255;

                    if (da > 255)
                        da = 255;

                    // With fb = 94, a red of 100 becomes (9400 + 127) / 255 = 37; da = 0 forces fb
                    // = 0 and black colour.
                    int dr = (((dv >>> 16) & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = ((dv & 0xff) * fb + 127) / 255;

                    dstRawStorage[dstix] = (da << 24 | (dr & 0xff) << 16 | (dg & 0xff) << 8 | (db & 0xff));

                    ++srcix;
                    ++dstix;
                }
            }

        }
    }
}
