/*
 * Scales each opaque 24-bit destination pixel by the matching channel of a per-channel mask, so
 * the destination survives only where the mask covers it. The source picture's pixels are never
 * read. Its size and surface translation only bound which destination pixels change, after each
 * clip box is trimmed to the shifted source rectangle. The mask must be backed by a DataBufferInt
 * and use its width as row stride, and its pixel (0,0) lines up with destination (dstX, dstY).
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

public class ComposeDisjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,Picture dstPicture, Region dstClipOnSurface,
                           int srcX, int srcY,
                           int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable's extents are used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination origin by the same amount, so the source
        // bounds still line up with the destination.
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

            if (dx1<srcX+toDestX) {
                dx1= srcX+toDestX;
            }
            if (dy1<srcY+toDestY) {
                dy1= srcY+toDestY;
            }
            // The right and bottom trims use the source width and height plus the surface
            // translation reported for the source.
            if (dx2>srcX2+toDestX) {
                dx2= srcX2+toDestX;
            }
            if (dy2>srcY2+toDestY) {
                dy2= srcY2+toDestY;
            }

            for(int y=dy1;y<dy2;y++) {
                int dstix  = (y)*dstStride + dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++,dstix++,maskix++) {
                    int dv   = dstRawStorage[dstix];
                    int mv   = maskRawStorage[maskix];

                    // fb is 255 minus the mask channel and never above 255, so the test below
                    // never takes its zero branch and turns fb back into the mask channel.
                    int fbR = (255*(255-((mv>>>16)&0xFF)))/255;
                    int fbG = (255*(255-((mv>>>8) &0xFF)))/255;
                    int fbB = (255*(255-( mv      &0xFF)))/255;

                    fbR = (fbR>255)?0:255-fbR;
                    fbG = (fbG>255)?0:255-fbG;
                    fbB = (fbB>255)?0:255-fbB;

                    // Destination 200 under mask channel 0x80 gives (200*128+127)/255 = 100; mask
                    // 0 clears the channel and mask 0xFF keeps 200.
                    int dr = ((dv    &0xFF)*fbR + 127)/255;
                    int dg = ((dv>>>8 &0xFF)*fbG + 127)/255;
                    int db = ((dv>>>16&0xFF)*fbB + 127)/255;

                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                }
            }
        }

    }

}
