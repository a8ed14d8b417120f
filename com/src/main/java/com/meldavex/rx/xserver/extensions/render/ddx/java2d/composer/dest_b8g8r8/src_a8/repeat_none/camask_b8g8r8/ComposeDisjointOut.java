/*
 * Sets to zero each destination pixel that lies both inside the clip and under the source
 * rectangle placed at the destination position. compose first moves a negative source origin to
 * zero, shifting the destination origin by the same amount. It then trims each clip box to the
 * mapped source bounds and walks the box row by row, with a destination index and a mask index
 * that advance together. The source supplies only its size and surface translation, and its pixels
 * are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer {
    
    /**
     * Must be backed by an int data buffer, because compose casts it to DataBufferInt; its width
     * serves as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage _bufferedImage) {
        maskImage = _bufferedImage;        
    }

    @Override
    public void compose(Picture _src, Picture _dst, Region _dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ddx = _dst.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstSurfaceBuffer = ddx.getBuffer();
        int[] outputBuffer = (int[]) dstSurfaceBuffer.getRawStorage();
        int outputStride = dstSurfaceBuffer.getStorageStride();
        int[] alphamask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int alphamaskStride = maskImage.getWidth();

        if (_dstClipOnSurface == null) {
            // A null clip stands for the full extents of the destination drawable.
            _dstClipOnSurface = RegionFactory.getInstance().createRegion(_dst.getDrawable().getDrawableExtents());
        }

        //Make sure src&dst coordinates are within bounds.
        if (srcX < 0) {
            // Example: srcX -3 and dstX 10 become srcX 0 and dstX 13, so drawing starts three
            // columns further right.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        //Java2D specific bits. Account for pixmaps have offsets.
        Point srcPos = PictureComposeJ2D.getSurfaceTranslation(_src);
        int maxSource_X = _src.getDrawable().getWidth() + srcPos.x;
        int maxSource_Y = _src.getDrawable().getHeight() + srcPos.y;
        // After the shift above, srcX + srcOffsetX equals dstX, so the clamps below keep each box
        // at or right of the destination origin.
        int srcOffsetX = dstX - srcX;
        int srcOffsetY = dstY - srcY;
        for (Box b : _dstClipOnSurface) {
            int xx1 = b.getX1(), yy1 = b.getY1();
            int xx2 = b.getX2(), yy2 = b.getY2();
            if (xx1 < srcX + srcOffsetX) {
                xx1 = srcX + srcOffsetX;
            }
            if (yy1 < srcY + srcOffsetY) {
                yy1 = srcY + srcOffsetY;
            }
            // Example: source width 20, no translation, srcX 5 and dstX 30 limit the box to
            // columns 30 up to but not including 45.
            if (xx2 >  maxSource_X + srcOffsetX) {
                xx2 = maxSource_X + srcOffsetX;
            }
            if (yy2 >  maxSource_Y + srcOffsetY) {
                yy2 = maxSource_Y + srcOffsetY;
            }
            // A box wholly outside the source ends with yy1 >= yy2 or xx1 >= xx2, so its loops do
            // nothing.
            for (int y=yy1; y<yy2; y++) {
                int dstix = y * outputStride + xx1;
                int amix = ((y - dstY) * alphamaskStride + (xx1 - dstX));
                for (int x=xx1; x<xx2; x++) {
                    int am = alphamask[amix];
                    // Every covered destination pixel is cleared.
                    outputBuffer[dstix] = 0;
                    dstix++;
                    amix++;
                }
            }
        }
    }
}
