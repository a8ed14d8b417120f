/*
 * Applies the disjoint out-reverse blend of a one-bit source mask to a 32-bit ARGB destination in
 * place: a clear mask bit leaves the pixel as it is, and a set bit clears it. A missing clip falls
 * back to the destination drawable's extents, and a negative source origin moves onto the
 * destination offset. Every clip box is cut to the mapped source rectangle, then each covered
 * pixel is scaled by fb.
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

public class ComposeDisjointOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
        int[] dstRaw = (int[])dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
        int[] srcRaw = (int[])srcBuffer.getRawStorage();
        // The stride in ints is multiplied by 32 because the mask holds one bit per pixel.
        int srcStride = srcBuffer.getStorageStride() << 5;
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // check translate
        if (srcX < 0) {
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
        // Each region box is handled independently; after clipping, a box left with x1 >= x2 or y1
        // >= y2 writes nothing.
        for (Iterator<Box> it = dstClipOnSurface.iterator(); it.hasNext();) {
            Box o = it.next();
            int x1 = o.getX1();
            int y1 = o.getY1();
            int x2 = o.getX2();
            int y2 = o.getY2();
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
                    // MAX_VALUE replaces a division by zero alpha; the clamp below turns it into
                    // fb = 255.
                    int fb = (dst>>>24)==0?Integer.MAX_VALUE:255*(255-src*255)/(dst>>>24);
                    // A clear bit gives a quotient of at least 255, so fb = 255 and the pixel is
                    // unchanged. A set bit over non-zero alpha gives fb = 0.
                    fb = fb > 0xff?0xff:fb;
                    // For dst 0x80402010 and a set bit, every channel becomes 0. Over zero alpha,
                    // a set bit keeps the colour bytes and alpha stays 0.
                    int da = ((dst>>>24)*fb + 0x7f)/0xff;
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
