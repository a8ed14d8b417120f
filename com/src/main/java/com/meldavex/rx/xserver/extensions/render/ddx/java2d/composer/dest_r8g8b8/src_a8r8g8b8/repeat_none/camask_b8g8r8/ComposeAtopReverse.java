package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
import java.util.Iterator;

/**
 * Scales each destination channel by the source alpha times the matching b8g8r8 mask channel, over
 * 255. Only the source alpha is read; the source extent also limits the area written.
 */
public class ComposeAtopReverse implements IComposer {    
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;        
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt. getData copies the raster, and rows are
        // maskStride ints wide.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            // A null clip means the whole destination drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // srcX, srcY indicate display domain x and y respectively
        // dstX, dstY indicate destination surface x and y respectively
        // if srcX, srcY are negative, that means they map to coordinates
        // left or above the srcPicture's surface coordinate system
        // we need to adjust those negative values to 0
        // to determine the actual x and y relative to the srcPicture coordinate system
        // to read.
        if (srcX < 0) {
            // For example, srcX -5 and dstX 10 become 0 and 15. This also moves the mask origin,
            // since the mask is addressed from dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
                        
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);
        for(Iterator<Box> iter = dstClipOnSurface.iterator();iter.hasNext();) {
            Box box = iter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clip the box to the source extent mapped into destination space. A box left empty
            // writes nothing.
            if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
            if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
            if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
            if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);
            
            for(int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[srcix] >>> 24;
                    
                    int fbR = 255;
                    int fbG = 255;
                    int fbB = 255;
                    int fbDiv = 255;
                    int dr = 255;
                    int dg = 255;
                    int db = 255;

                    // Red comes from mask bits 0-7 and blue from bits 16-23; each is scaled by the
                    // source alpha.
                    fbR = (sa * ((mv >>> 0) & 0xff) / 255 );
                    fbG = (sa * ((mv >>> 8) & 0xff) / 255 );
                    fbB = (sa * ((mv >>> 16) & 0xff) / 255 );
                    
                    // Dest 200 under an opaque source with mask 55 gives (11000+127)/255 = 43. Mask
                    // 255 keeps 200 and mask 0 gives 0. The maximum is (255*255+127)/255 = 255, so
                    // no clamp is needed.
                    dr = (((((dv >>> 16) & 0xff)) * fbR + 127)) / fbDiv;
                    dg = (((((dv >>> 8) & 0xff)) * fbG + 127)) / fbDiv;
                    db = (((((dv ) & 0xff)) * fbB + 127)) / fbDiv;
                    
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
