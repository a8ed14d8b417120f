/*
 * Blends an opaque 24-bit source into an opaque 24-bit destination channel by channel. The
 * matching mask channel weights the source and its complement weights the destination. compose
 * reads source, destination and mask together, walks each box of the destination clip trimmed to
 * the shifted source rectangle, and writes the rounded blend back in place. The mask must be
 * backed by a DataBufferInt and use its width as its row stride, and its pixel (0,0) lines up with
 * destination (dstX, dstY).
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
 * Adds the opaque source, scaled by the per-channel mask, to the destination, with the destination
 * scaled by the inverse of the per-channel mask.
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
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

        // A negative source origin moves the destination origin equally: srcX -4 with dstX 0
        // becomes srcX 0 and dstX 4.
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
            // srcY..srcY2-1; a box left empty skips its loops.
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
                // Source, destination and mask indexes all start at column dx1 of their row and
                // each advances by one per pixel.
                int srcix = (y-toDestY)*srcStride + dx1-toDestX;
                int dstix  = (y)*dstStride + dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++,srcix++,dstix++,maskix++) {
                    int sv   = srcRawStorage[srcix];
                    int dv   = dstRawStorage[dstix];
                    int mv   = maskRawStorage[maskix];

                    // fb is 255 minus the mask channel, so it already lies in 0..255 and the
                    // clamps leave it unchanged.
                    int fbR = (255*(255-((mv>>>16)&0xFF)))/255;
                    int fbG = (255*(255-((mv>>>8) &0xFF)))/255;
                    int fbB = (255*(255-( mv      &0xFF)))/255;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // The source is weighted by the mask channel, 255-fb: s 200, d 100 and mask
                    // 0x80 give fb 127 and (25600+12700+127)/255 = 150. The clamp keeps sums
                    // above 255 from carrying into the next channel's byte.
                    int dr = ((255-fbR)*(sv    &0xFF) + (dv    &0xFF)*fbR + 127)/255;
                    if (dr>255) dr = 255;
                    int dg = ((255-fbG)*(sv>>>8 &0xFF) + (dv>>>8 &0xFF)*fbG + 127)/255;
                    if (dg>255) dg = 255;
                    int db = ((255-fbB)*(sv>>>16&0xFF) + (dv>>>16&0xFF)*fbB + 127)/255;
                    if (db>255) db = 255;

                    // The blue result goes to bits 16-23 and red to bits 0-7, matching how the
                    // channels were read, with bits 24-31 left zero.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                }
            }
        }

    }

}
