/*
 * Rewrites an ARGB destination buffer in place over the clip area covered by the placed source,
 * without reading any source pixels. A pixel whose alpha is nonzero keeps its value, and one whose
 * alpha is zero becomes 0. The source picture supplies only the origin and the size that bound the
 * area, and the clipping and row walk are the same as in the other composers here.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstOwner.getBuffer();
        int[] s_rawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
        int s_stride = dstSurfaceBuffer.getStorageStride();

        // Without a clip, the destination drawable's extents are used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination start by the same amount so the area
        // begins at source column 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Width and height plus the surface translation set the far edges that each box is trimmed
        // to.
        int m_w = srcPicture.getDrawable().getWidth() + surfaceTranslation.x;
        int m_h = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

        int m_dst_xoff = dstX - srcX;
        int m_dst_yoff = dstY - srcY;
        for(Box clip : dstClipOnSurface) {
            int minX = clip.getX1();
            int minY = clip.getY1();
            int maxX = clip.getX2();
            int maxY = clip.getY2();

            //clip the box to the source area in destination coordinates
            if (minX < srcX+m_dst_xoff) minX = srcX+m_dst_xoff;
            if (minY < srcY+m_dst_yoff) minY = srcY+m_dst_yoff;
            if (maxX > m_w+m_dst_xoff) maxX = m_w+m_dst_xoff;
            if (maxY > m_h+m_dst_yoff) maxY = m_h+m_dst_yoff;
            for (int y = minY;y < maxY;y++) {
                int dix = y * s_stride + minX;
                for (int x = minX;x < maxX;x++) {
                    int dv = s_rawStorage[dix];
                    // Nonzero alpha gives 0 here and zero alpha gives Integer.MAX_VALUE; the next
                    // line turns these into fb 255 and fb 0 respectively.
                    int fb = ((dv >>> 24) != 0 ? 0 / (dv >>> 24) : Integer.MAX_VALUE);
                    fb = fb > 255 ? 0 : 255 - fb;
                    int da = (((dv >>> 24)*fb+127) / 255);
                    // With fb 255, (c*255+127)/255 returns c for any byte, e.g. 100 gives
                    // 25627/255 = 100. With fb 0, every channel and the alpha become 0.
                    int r = (((dv >>> 16) & 0xff)*fb+127)/255;
                    int g = (((dv >>> 8) & 0xff)*fb+127)/255;
                    int b = ((dv & 0xff)*fb+127)/255;
                    s_rawStorage[dix] =  (da << 24) | (r << 16) | (g << 8) | b;
                    dix++;
                }
            }
        }
    }
}
