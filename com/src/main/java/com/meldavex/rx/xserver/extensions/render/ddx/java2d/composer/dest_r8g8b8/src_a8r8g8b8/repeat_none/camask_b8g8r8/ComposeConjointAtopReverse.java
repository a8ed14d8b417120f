/*
 * Blends a source picture and a b8g8r8 component-alpha mask into an r8g8b8 destination surface, in
 * place. compose takes the destination clip, or the whole drawable when none is given, and moves
 * the start to non-negative source coordinates. It intersects each clip box with the source extent
 * mapped into destination space. It then walks rows with three running indexes into the source,
 * destination and mask int arrays. Each channel is a weighted sum of source and destination,
 * rounded by adding 127 before dividing by 255.
 */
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
 * For each channel, the result is (source*fa + dest*fb + 127)/255. Here fa is 255 minus the
 * clamped quotient and fb is the source alpha times the b8g8r8 mask byte, over 255.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Component-alpha mask in b8g8r8 order; its pixel (0, 0) maps to destination point (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;        
    }

    /**
     * Both source and destination buffers are cast to int[] and indexed as y*stride + x, so each
     * must hold one packed pixel per int.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // getData returns a copy of the full mask raster on each call. The mask must be int-backed
        // with unpadded rows, since its width serves as stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // No clip means the whole destination drawable extent.
        if (dstClipOnSurface == null) {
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
            // Skipping the negative part of the source moves dstX by the same amount, which also
            // moves the mask origin.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive right and bottom source edges: the drawable size plus
        // its surface translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
                        
        // Adding this offset maps a source coordinate to the destination; subtracting it, as srcix
        // does, maps back.
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for(Iterator<Box> iter = dstClipOnSurface.iterator();iter.hasNext();) {
            Box box = iter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each clip box is cut to the source rectangle shifted into destination space. For
            // example, srcX 0, dstX 13 and width 50 allow columns 13 to 62. A box left empty runs
            // no iterations.
            if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
            if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
            if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
            if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);
            
            for(int y = dy1; y < dy2; y++) {
                // The three indexes start at the row's first column and advance together, one int
                // per pixel.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    int fbR = 255;
                    int fbG = 255;
                    int fbB = 255;
                    int fbDiv = 255;
                    int faR = 255;
                    int faG = 255;
                    int faB = 255;
                    int faDivR = 255;
                    int faDivG = 255;
                    int faDivB = 255;
                    int dr = 255;
                    int dg = 255;
                    int db = 255;

                    // Red is mask bits 0-7 and blue is bits 16-23.
                    faDivR = ((mv >>> 0) & 0xff);
                    faDivG = ((mv >>> 8) & 0xff);
                    faDivB = ((mv >>> 16) & 0xff);
                    
                    // A zero mask byte takes the MAX_VALUE branch instead of dividing by zero.
                    faR = (faDivR == 0 ? Integer.MAX_VALUE : 255*255 / faDivR );
                    faG = (faDivG == 0 ? Integer.MAX_VALUE : 255*255 / faDivG );
                    faB = (faDivB == 0 ? Integer.MAX_VALUE : 255*255 / faDivB );
                    // 255*255/m is at least 255 for any byte m from 1 to 255, and the zero case is
                    // MAX_VALUE, so fa comes out 0 for every mask byte. Mask 255 gives 255 - 255,
                    // and mask 54 gives 1204, which is clamped to 0.
                    faR = (faR > 255 ? 0 : 255 - faR);
                    faG = (faG > 255 ? 0 : 255 - faG);
                    faB = (faB > 255 ? 0 : 255 - faB);
                    fbDiv = 255;
                    // 255*(a*m/255)/255 is exactly a*m/255, with a the source alpha, so these
                    // clamps never change fb.
                    fbR = (255*((sv >>> 24) * (mv & 0xff) / 255) / fbDiv);
                    fbG = (255*((sv >>> 24) * ((mv >>> 8) & 0xff) / 255) / fbDiv);
                    fbB = (255*((sv >>> 24) * ((mv >>> 16) & 0xff) / 255) / fbDiv);
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    
                    // Dest 200 under an opaque source with mask 55 gives (0 + 11000 + 127)/255 =
                    // 43. The sum never exceeds (255*255+127)/255 = 255.
                    dr = ((((sv >>> 16) & 0xff) * faR + ((dv >>> 16) & 0xff) * fbR + 127)) / 255;
                    if (dr > 255) dr = 255;
                    dg = ((((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127)) / 255;
                    if (dg > 255) dg = 255;
                    db = ((((sv ) & 0xff) * faB + ((dv ) & 0xff) * fbB + 127)) / 255;
                    if (db > 255) db = 255;
                    
                    // Only red, green and blue are stored; the top byte is zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
