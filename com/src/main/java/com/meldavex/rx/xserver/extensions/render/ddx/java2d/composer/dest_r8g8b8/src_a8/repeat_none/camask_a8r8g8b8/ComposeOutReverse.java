package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Scales each destination pixel channel by channel with a component-alpha mask. Source pixels are
 * read only for their alpha, which scales each mask channel; the source's size and surface
 * translation limit the area written.
 */
public class ComposeOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        // prepare mask fields
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // the mask raster must be backed by an int data buffer;
        // otherwise this code will throw a class cast exception
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask raster is taken as unpadded, one int per pixel and rows exactly width pixels
        // long.
        int maskStride = maskImage.getWidth();

        // A null clip covers the whole destination drawable.
        if (dstClipOnSurface == null) {
            // provide a default clip extents box
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // adjust srcX and srcY if negative
        if (srcX < 0) {
            // Moving dst by the same amount keeps the src-to-dst mapping: srcX -3 and dstX 10
            // become srcX 0 and dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's exclusive right and bottom edges in surface coordinates.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x; // exclusive
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y; // exclusive
        
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box: dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            // Intersects the clip box with the source rectangle mapped into destination space. A
            // box outside it ends with x1 >= x2 or y1 >= y2, and the loops write nothing.
            if (x1 < (srcX + toDestX)) x1 = srcX + toDestX;
            if (y1 < (srcY + toDestY)) y1 = srcY + toDestY;
            if (x2 > (srcX2 + toDestX)) x2 = srcX2 + toDestX;
            if (y2 > (srcY2 + toDestY)) y2 = srcY2 + toDestY;
            
            // loop and write
            int dstix, maskix, y, x, dv, mv;
            int fbR, fbG, fbB, dr, dg, db;
            for (y = y1; y < y2; y++) {
                dstix = y * dstStride + x1;
                // The mask's origin lines up with dstX, dstY, not with the source.
                maskix = ((y - dstY) * maskStride) + (x1 - dstX);
                for (x = x1; x < x2; x++) {
                    dv = dstRawStorage[dstix];
                    
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                    // The factor is 255 minus the mask channel: mask 0 keeps the channel, and mask
                    // 255 clears it.
                    fbR = 255 - ((mv >>> 16) & 0xFF);
                    fbG = 255 - ((mv >>> 8) & 0xFF);
                    fbB = 255 - (mv & 0xFF);

                    // mask alpha is inverse of desired rgb values
                    dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
                    // Adding 0x7F rounds to nearest: 200 * 128 + 127 = 25727, and / 255 gives 100.
                    // Products stay at most 65025, so int never overflows.
                    dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    db = ((dv & 0xFF) * fbB + 0x7F) / 255;

                    // Channels stay in 0..255, so the shifts never overlap. The top byte is
                    // written as 0.
                    dstRawStorage[dstix] = db | (dg << 8) | (dr << 16);
                    
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
