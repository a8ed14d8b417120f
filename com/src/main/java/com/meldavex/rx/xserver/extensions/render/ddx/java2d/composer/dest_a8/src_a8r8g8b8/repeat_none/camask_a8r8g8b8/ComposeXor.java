/*
 * Blends a packed 32-bit ARGB source into an 8-bit alpha destination in place, writing one alpha
 * byte per covered pixel, with the alpha of a 32-bit mask image weighting how much destination
 * alpha is kept. compose pulls the three backing arrays, widens a null clip to the whole
 * destination drawable and folds negative source offsets into the destination origin. It then
 * walks each clip box, trimmed to where the source lands, row by row, with three indices stepping
 * together so source, destination and mask stay aligned.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeXor implements IComposer {
    /**
     * The mask's raster must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException; its width is used as its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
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
        
        // BufferedImage.getData copies the image into a new raster, so each call pays for a full
        // copy and never writes the mask.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For example, srcX -3 with dstX 10 becomes 0 and 13, dropping the same columns from
        // source, destination and mask.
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

            // srcX + toDestX equals dstX, so a box never starts left of or above the destination
            // origin, which keeps the mask index at zero or above.
            if (dx1 < (srcX + toDestX)) {
                dx1 = (srcX + toDestX);
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = (srcY + toDestY);
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = (srcX2 + toDestX);
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = (srcY2 + toDestY);
            }
            
            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = (y * dstStride + (dx1));
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // For example, source alpha 200, destination 100 and mask 255 give fa 155 and
                    // fbA 0, so (31000 + 0 + 127) / 255 = 122.
                    int fa = 0xff - (dv & 0x00FF);
                    int fbA = 0xff - (mv >>> 24);

                    int da = ((sv >>> 24) * fa + (dv & 0x00FF) * fbA + 127) / 255;

                    if (da > 255)
                        da = 255;
                    
                    dstRawStorage[dstix] = (byte) da;
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
