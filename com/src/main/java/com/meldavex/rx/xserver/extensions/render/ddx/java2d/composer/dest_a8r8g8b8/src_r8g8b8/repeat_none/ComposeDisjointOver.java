/*
 * Composites a source picture into an ARGB destination buffer in place, and each covered pixel
 * ends fully opaque. Where the destination alpha is nonzero the pixel takes the source color;
 * where it is zero, the source and destination colors are added and clamped at 255. The source
 * alpha byte is not read. compose gathers both pixel arrays and strides, and defaults the clip. It
 * then moves negative source origins onto the destination, trims each clip box to the placed
 * source rectangle, and blends row by row.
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

public class ComposeDisjointOver implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstOwner.getBuffer();
        int[] s_rawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
        int s_stride = dstSurfaceBuffer.getStorageStride();

        ISurfaceBuffer m_surfaceBuffer = srcOwner.getBuffer();
        int[] m_rawStorage = (int[]) m_surfaceBuffer.getRawStorage();
        int m_stride = m_surfaceBuffer.getStorageStride();

        // A null clip covers the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination start so reads begin at source column 0.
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

        // Adding these offsets turns source coordinates into destination coordinates.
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
                // The source index subtracts the offsets from the destination point, so the source
                // and destination walks stay in step.
                int six = (y - m_dst_yoff)*m_stride+(minX-m_dst_xoff);
                int dix = y * s_stride + minX;
                for (int x = minX;x < maxX;x++) {
                    int sv = m_rawStorage[six];
                    int dv = s_rawStorage[dix];
                    // fb is 0 for nonzero destination alpha, and Integer.MAX_VALUE for zero alpha,
                    // which the next line clamps to 255.
                    int fb = ((dv >>> 24) != 0 ? 0 / (dv >>> 24) : Integer.MAX_VALUE);
                    fb = fb > 255 ? 255 : fb;
                    // 255*255 alone already gives 255 after the division, so da is at least 255
                    // and the clamp makes it exactly 255.
                    int da = ((255 * 255+(dv >>> 24)*fb+127) / 255);
                    da = da > 255 ? 255 : da;
                    // With destination alpha 0, source red 200 and destination red 100 give
                    // (51000+25627)/255 = 300, clamped to 255. With nonzero alpha fb is 0, and the
                    // result is (255*200+127)/255 = 200.
                    int r = ((255 * ((sv >>> 16) & 0xff)+(((dv >>> 16) & 0xff)*fb+127))/255);
                    r = r > 255 ? 255 : r;
                    int g = ((255 * ((sv >>> 8) & 0xff)+(((dv >>> 8) & 0xff)*fb+127))/255);
                    g = g > 255 ? 255 : g;
                    int b = ((255 * (sv & 0xff)+((dv & 0xff)*fb+127))/255);
                    b = b > 255 ? 255 : b;
                    s_rawStorage[dix] =  (da << 24) | (r << 16) | (g << 8) | b;
                    six++;
                    dix++;
                }
            }
        }
    }
}
