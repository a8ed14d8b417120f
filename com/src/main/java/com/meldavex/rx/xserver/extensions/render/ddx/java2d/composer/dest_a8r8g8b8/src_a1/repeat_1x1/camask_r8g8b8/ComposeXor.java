package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composes a one-bit source, repeated from a single pixel, onto a 32-bit ARGB destination with Xor
 * and a per-channel mask.
 */
public class ComposeXor implements IComposer {
    private final BufferedImage maskImage;
    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable             surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable             srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer           surfaceBuffer = surfaceOwner.getBuffer();
        int                      dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int                      dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer           srcBuffer = srcOwner.getBuffer();
        int                      srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        // 1x1 repeating source: a single alpha bit applies to every pixel
        int                      sv = (srcRawStorage[0])>>>31;
        // The mask image must be backed by ints holding one packed RGB pixel each. Its width is
        // used as the row stride.
        int                      maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int                      maskStride = maskImage.getWidth();
        // A null clip means the whole destination drawable.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());                
        }
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1 ; y < dy2 ; ++y) {
                int                      dstix = y*dstStride+dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY). With dstX=10,
                // destination column 12 reads mask column 2.
                int                      maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x = dx1 ; x < dx2 ; ++x) {
                    int                      dv = dstRawStorage[dstix];
                    int                      mv = maskRawStorage[maskix];
                    int                      fa = 255-(dv>>>24);
                    int                      fbA = 255-255*sv;
                    int                      fbR = 255-sv*((mv>>>16)&255);
                    int                      fbG = 255-sv*((mv>>>8)&255);
                    int                      fbB = 255-sv*(mv&255);
                    int                      da,dr,dg,db;
                    
                    // With the bit set fbA is zero and this reduces to fa, because (255*fa+127)/255 equals fa
                    // exactly. Alpha becomes 255 minus the old alpha when the bit is set,
                    // otherwise fbA is 255 and the old alpha is kept.
                    da = (255*sv*fa+(dv>>>24)*fbA+127)/255;
                    if (da>255) {
                        da = 255;
                    }
                    // The +127 rounds to nearest. With the bit set, red 200 under mask red 0 stays 200, and under
                    // mask red 255 becomes 0. The source has no colour to add.
                    dr = (((dv>>>16)&255)*fbR+127)/255;
                    dg = (((dv>>>8)&255)*fbG+127)/255;
                    db = ((dv&255)*fbB+127)/255;
                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
