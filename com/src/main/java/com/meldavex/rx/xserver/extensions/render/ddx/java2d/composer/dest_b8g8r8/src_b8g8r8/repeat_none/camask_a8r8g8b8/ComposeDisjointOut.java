/*
 * Sets to zero, in all three channels, every destination pixel that falls inside both the clip and
 * the shifted source rectangle. compose still reads the source and mask at each pixel and computes
 * per-channel factors, but each factor comes out 0, so the result depends on neither. The walk
 * over clip boxes, the trimming to source bounds and the mask indexing follow the same steps as
 * the other composers here. The mask must be backed by a DataBufferInt.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * Writes the opaque b8g8r8 source to the destination through a per-channel mask. With no
 * destination alpha every channel becomes zero.
 */
public class ComposeDisjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,Picture dstPicture, Region dstClipOnSurface,
                           int srcX, int srcY,
                           int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int [])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable's extents are used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin equally: srcY -2 with dstY 5
        // becomes srcY 0 and dstY 7.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }
        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trimming keeps x - toDestX inside srcX..srcX2-1 and y - toDestY inside
            // srcY..srcY2-1, where srcX2 and srcY2 add the source's surface translation to its
            // size.
            if (dx1<srcX+toDestX) {
                dx1= srcX+toDestX;
            }
            if (dy1<srcY+toDestY) {
                dy1= srcY+toDestY;
            }
            if (dx2>srcX2+toDestX) {
                dx2= srcX2+toDestX;
            }
            if (dy2>srcY2+toDestY) {
                dy2= srcY2+toDestY;
            }

            for(int y=dy1;y<dy2;y++) {
                int srcix = (y-toDestY)*srcStride + dx1-toDestX;
                int dstix  = (y)*dstStride + dx1;
                // Mask coordinates are measured from the possibly shifted (dstX, dstY), so mask
                // pixel (0,0) sits at that destination point.
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++,srcix++,dstix++,maskix++) {
                    int sv   = srcRawStorage[srcix];
                    int mv   = maskRawStorage[maskix];

                    // destination has no alpha channel, so (1 - dst alpha) is 0
                    int faDivR = (mv>>>16)&0xFF;
                    int faDivG = (mv>>>8 )&0xFF;
                    int faDivB = (mv    )&0xFF;
                    // For a nonzero mask channel the quotient is 0. A zero channel leaves no
                    // masked source, so its factor is 0 too.
                    int faR = ( faDivR==0 )?0:0/faDivR;
                    int faG = ( faDivG==0 )?0:0/faDivG;
                    int faB = ( faDivB==0 )?0:0/faDivB;

                    // The result is a factor of 0 for every channel, which clears it.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // With every factor 0, each channel is 127/255, which is 0 in integer
                    // division, so the stored pixel is 0.
                    int dr = ( ( (sv    & 0xFF) * faR ) + 127 ) / 255;
                    int dg = ( ( (sv>>>8 & 0xFF) * faG ) + 127 ) / 255;
                    int db = ( ( (sv>>>16& 0xFF) * faB ) + 127 ) / 255;

                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                }
            }
        }

    }
}
