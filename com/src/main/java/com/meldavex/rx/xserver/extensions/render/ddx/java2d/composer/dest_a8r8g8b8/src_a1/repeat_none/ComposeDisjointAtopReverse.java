/*
 * Composites a one-bit source mask onto a 32-bit ARGB destination with the disjoint atop-reverse
 * blend, rewriting destination pixels in place. Without a clip the destination drawable's full
 * extents are used. A negative source origin shifts the destination instead. Each clip box is cut
 * to the source rectangle mapped into destination space before its pixels are blended. Only the
 * mask bit and the destination pixel feed the result; there is no source colour term.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

public class ComposeDisjointAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
        int[] dstRaw = (int[])dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
        int[] srcRaw = (int[])srcBuffer.getRawStorage();
        // Mask rows are addressed in bits: the stride in ints times 32 makes srcIdx a bit
        // position, and srcIdx >> 5 picks its word.
        int srcStride = srcBuffer.getStorageStride() << 5;
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // check translate
        if (srcX < 0) {
            // The destination absorbs a negative source origin so both stay aligned; for srcX = -3
            // and dstX = 10, copying starts at source column 0 and destination column 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point surfaceSrcT = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcJoinXMax = srcPicture.getDrawable().getWidth()+surfaceSrcT.x;
        int srcJoinYMax = srcPicture.getDrawable().getHeight()+surfaceSrcT.y;
        int dstSrcXDiff = dstX-srcX;
        int dstSrcYDiff = dstY-srcY;
        for (Iterator<Box> it = dstClipOnSurface.iterator(); it.hasNext();) {
            Box o = it.next();
            int x1 = o.getX1();
            int y1 = o.getY1();
            int x2 = o.getX2();
            int y2 = o.getY2();
            // The box shrinks to the part that maps onto the source; if it ends up empty, the
            // pixel loops do not run.
            if (x1 < srcX+dstSrcXDiff)
                x1 = srcX+dstSrcXDiff;
            if (y1 < srcY+dstSrcYDiff)
                y1 = srcY+dstSrcYDiff;
            if (x2 > srcJoinXMax+dstSrcXDiff)
                x2 =  srcJoinXMax+dstSrcXDiff;
            if (y2 > srcJoinYMax+dstSrcYDiff)
                y2 =  srcJoinYMax+dstSrcYDiff;
            for (int y = y1; y < y2; ++y) {
                int srcIdx = ((y-dstSrcYDiff) * srcStride + x1-dstSrcXDiff);
                int dstIdx = (y * dstStride + x1);
                for (int x = x1; x < x2; ++x) {
                    // 1-bit source pixel, most significant bit first
                    int src = (srcRaw[srcIdx >> 5] >>> (31-(srcIdx&31))) & 1;
                    int dst = dstRaw[dstIdx];
                    // Integer.MAX_VALUE stands in for a zero divisor, and the clamp below settles
                    // it. For a set bit, fa is 255 minus the destination alpha.
                    int fa = src*0xff==0?Integer.MAX_VALUE:0xff*(0xff-(dst>>>24))/(src*0xff);
                    fa = fa > 0xff?0xff:fa;
                    int fb = (dst>>>24)==0?Integer.MAX_VALUE:0xff*(0xff-src*0xff)/(dst>>>24);
                    // A set bit over non-zero alpha gives fb = 255, keeping the colour. A clear
                    // bit gives a quotient of at least 255, so fb becomes 0.
                    fb = fb > 0xff?0x00:0xff-fb;
                    // Adding 0x7f before dividing by 0xff rounds to nearest. For dst 0x80402010
                    // and a set bit, (255*127 + 128*255 + 127) / 255 = 255, giving 0xFF402010; a
                    // clear bit yields 0.
                    int da = (src*0xff*fa+(dst>>>24)*fb + 0x7f)/0xff;
                    da = da > 0xff?0xff:da;
                    int dr = (((dst>>>16)&0xff)*fb + 0x7f)/0xff;
                    int dg = (((dst>>>8)&0xff)*fb + 0x7f)/0xff;
                    int db = (((dst)&0xff)*fb + 0x7f)/0xff;
                    dstRaw[dstIdx] = (da<<24)|((dr)<<16)|(dg<<8)|db;

                    ++dstIdx;
                    ++srcIdx;
                }
            }
        }
    }
}
