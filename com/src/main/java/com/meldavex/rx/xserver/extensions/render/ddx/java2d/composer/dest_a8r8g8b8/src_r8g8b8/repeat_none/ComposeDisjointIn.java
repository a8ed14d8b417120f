/*
 * Composites a source picture into an ARGB destination buffer in place. Each destination pixel
 * covered by both the clip and the placed source gets the source color scaled by the destination's
 * old alpha, and keeps that alpha; the source's alpha byte is never read. compose fetches both
 * pictures' int pixel arrays and row strides, and fills in a default clip. It moves negative
 * source origins onto the destination. Then, box by box, it trims the clip to the source rectangle
 * and walks the rows with one running index per buffer.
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

public class ComposeDisjointIn implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstOwner.getBuffer();
        // Raw storage is cast to int[], holding one packed pixel per element with alpha in the top
        // byte; the stride is the element count from one row to the next.
        int[] s_rawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
        int s_stride = dstSurfaceBuffer.getStorageStride();

        ISurfaceBuffer m_surfaceBuffer = srcOwner.getBuffer();
        int[] m_rawStorage = (int[]) m_surfaceBuffer.getRawStorage();
        int m_stride = m_surfaceBuffer.getStorageStride();

        // A null clip covers the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative origin shifts the destination start by the same amount, so reads begin at
        // source column 0: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int m_w = srcPicture.getDrawable().getWidth() + surfaceTranslation.x;
        int m_h = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

        // Adding these offsets maps a source coordinate into destination space.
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
            // Box ends are exclusive. A box wholly outside the source is left with minX >= maxX or
            // minY >= maxY, so these loops do nothing for it.
            for (int y = minY;y < maxY;y++) {
                int six = (y - m_dst_yoff)*m_stride+(minX-m_dst_xoff);
                int dix = y * s_stride + minX;
                for (int x = minX;x < maxX;x++) {
                    int sv = m_rawStorage[six];
                    int dv = s_rawStorage[dix];
                    // With destination alpha 200, this gives 255*55/255 = 55, and the next line
                    // turns it into 255-55 = 200, so fa equals the destination alpha.
                    int fa = (255 * ((255 - (dv >>> 24))) / 255);
                    fa = fa > 255 ? 0 : 255 - fa;
                    int da = fa;
                    int r = (((sv >>> 16) & 0xff)*fa+127)/255;
                    int g = (((sv >>> 8) & 0xff)*fa+127)/255;
                    int b = ((sv & 0xff)*fa+127)/255;
                    s_rawStorage[dix] =  (da << 24) | (r << 16) | (g << 8) | b;
                    six++;
                    dix++;
                }
            }
        }
    }
}
