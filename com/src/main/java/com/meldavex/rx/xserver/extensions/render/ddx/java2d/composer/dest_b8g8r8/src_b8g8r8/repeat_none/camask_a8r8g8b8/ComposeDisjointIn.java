/*
 * Composites an opaque 24-bit source into an opaque 24-bit destination through a per-channel mask,
 * keeping for each channel the source value scaled by the matching mask channel. compose reads the
 * source, mask and destination pixel arrays directly. It walks every box of the destination clip
 * after trimming it to the shifted source rectangle, and writes each result back in place. The
 * mask is fixed at construction and must be backed by a DataBufferInt, and its pixel (0,0) lines
 * up with destination (dstX, dstY).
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

public class ComposeDisjointIn implements IComposer {
    /**
     * Mask holding one a8r8g8b8 int per pixel; compose uses its width as the row stride, so its
     * rows must be packed with no padding.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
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

        // With no clip given, every pixel in the destination drawable's extents is a candidate.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount, so pixels left
        // of or above the source are skipped: srcX -3 with dstX 10 becomes srcX 0 and dstX 13.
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

        // Adding toDest to a source coordinate gives its destination coordinate; the trims below
        // use it to keep x - toDestX within srcX..srcX2-1 and y - toDestY within srcY..srcY2-1.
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
            if (dx2>srcX2+toDestX) {
                dx2= srcX2+toDestX;
            }
            if (dy2>srcY2+toDestY) {
                dy2= srcY2+toDestY;
            }

            // A box trimmed to nothing leaves dx1 >= dx2 or dy1 >= dy2, and then its loops do not
            // run.
            for(int y=dy1;y<dy2;y++) {
                int srcix = (y-toDestY)*srcStride + dx1-toDestX;
                int dstix  = (y)*dstStride + dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++,srcix++,dstix++,maskix++) {
                    int sv   = srcRawStorage[srcix];
                    int mv   = maskRawStorage[maskix];

                    // destination has no alpha channel, so (1 - dst alpha) is 0
                    int faDivR = (mv>>>16)&0xFF;
                    int faDivG = (mv>>>8 )&0xFF;
                    int faDivB = (mv    )&0xFF;
                    // For a nonzero mask channel the quotient is 0, so after the next step a
                    // factor is 255 when its mask channel is nonzero and 0 when it is zero.
                    int faR = ( faDivR==0 )?0x7FFFFFFF:0/faDivR;
                    int faG = ( faDivG==0 )?0x7FFFFFFF:0/faDivG;
                    int faB = ( faDivB==0 )?0x7FFFFFFF:0/faDivB;

                    faR = ( faR >255 ) ? 0 : 255-faR;
                    faG = ( faG >255 ) ? 0 : 255-faG;
                    faB = ( faB >255 ) ? 0 : 255-faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR*faDivR/255;
                    faG = faG*faDivG/255;
                    faB = faB*faDivB/255;

                    // Each factor now equals its mask channel: source 200 under mask channel 0x80
                    // gives (25600+127)/255 = 100. The source's low byte pairs with the mask's
                    // bits 16-23, matching the b8g8r8 order written below.
                    int dr = ( ( (sv    & 0xFF) * faR ) + 127 ) / 255;
                    int dg = ( ( (sv>>>8 & 0xFF) * faG ) + 127 ) / 255;
                    int db = ( ( (sv>>>16& 0xFF) * faB ) + 127 ) / 255;

                    // Bits 24-31 are always zero, because each channel is at most
                    // (255*255+127)/255 = 255.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                }
            }
        }

    }
}
