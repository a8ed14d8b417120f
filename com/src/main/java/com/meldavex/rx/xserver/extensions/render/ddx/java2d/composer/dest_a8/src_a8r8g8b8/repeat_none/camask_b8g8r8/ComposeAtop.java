/*
 * Writes an 8-bit alpha destination in place from a packed 32-bit ARGB source using the atop
 * weights. compose resolves the byte destination, int source and int mask arrays, treats a null
 * clip as the whole destination drawable, and shifts negative source offsets onto the destination.
 * Each clip box is then trimmed to the source's footprint and filled row by row. With these
 * weights the sum is always the destination alpha times 255, so each written byte equals the byte
 * it replaces.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

/**
 * Atop variant for an 8-bit alpha destination. The result is the source alpha scaled by the
 * destination alpha, plus the destination alpha scaled by one minus the source alpha.
 */
public class ComposeAtop implements IComposer {
    
    /**
     * compose casts this image's raster buffer to DataBufferInt and uses its width as the row
     * stride, so other raster layouts raise ClassCastException.
     */
    private final BufferedImage maskImage;
    
    public ComposeAtop(BufferedImage maskImage) {
        
        this.maskImage = maskImage;
    }
    
    public void compose(
        final Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
        int srcX, int srcY,
        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset moves the destination origin by the same amount: srcY -2 with
        // dstY 5 becomes 0 and 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < (srcX + toDestX)) {
                dx1 = (srcX + toDestX);
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = (srcY + toDestY);
            }

            // Right and bottom edges stop at the source's width and height plus its surface
            // translation, mapped into destination space; a box wholly outside ends with dx1 >=
            // dx2 or dy1 >= dy2 and its loops do nothing.
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = (srcX2 + toDestX);
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = (srcY2 + toDestY);
            }
            
            // The destination is indexed in surface coordinates directly, while source and mask
            // subtract their offsets; strides count array elements, since each index moves by one
            // per pixel.
            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = (y * dstStride + (dx1));
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // fa is the destination alpha and fbA 255 minus the source alpha. For example,
                    // source alpha 255 over destination alpha 128 gives (32640 + 127) / 255 = 128.
                    int fa = (dv & 0x00FF);
                    int fbA = 0xff - (sv >>> 24);

                    int da = ((sv >>> 24) * fa + (dv & 0x00FF) * fbA + 127) / 255;

                    if (da > 255)
                        da = 255;
                    
                    // The cast keeps the low 8 bits, so 200 is stored as -56 and read back as 200
                    // through the 0xFF mask.
                    dstRawStorage[dstix] = (byte) da;
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
