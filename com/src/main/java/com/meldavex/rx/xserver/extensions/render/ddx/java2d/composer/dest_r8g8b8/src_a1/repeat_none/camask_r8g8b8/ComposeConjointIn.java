/*
 * Writes 0 to every destination pixel that lies in both a clip box and the rectangle the source
 * covers on the destination. compose takes only the size and translation of the source picture,
 * clamps each box to that rectangle, and walks the box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeConjointIn implements IComposer {

    /**
     * Read once per compose call as one int per pixel, with rows as long as the image width.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointIn(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }
    

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Mask part
        int[] maskRawStorage = ((DataBufferInt) 
                maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip defaults to the drawable's full extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is set to 0 and the destination origin shifted to match, which
        // moves the cleared area: srcX -2 with dstX 6 clears from x = 8 onward.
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

            // Clamps the box to the source rectangle placed at (dstX, dstY); a box that becomes
            // empty changes nothing.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y ++) {

                int dstix = (y * (dstStride) + dx1);
                // dstix steps by one int per pixel along the row; the row start is y times the
                // destination stride.
                int maskix = ((y - dstY) * (maskStride) + (dx1 - dstX));

                // Only these loop bounds decide which pixels change; each pixel in them becomes 0,
                // top byte included.
                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {

                    int mv = maskRawStorage[maskix];

                    // the destination pixel is cleared
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
