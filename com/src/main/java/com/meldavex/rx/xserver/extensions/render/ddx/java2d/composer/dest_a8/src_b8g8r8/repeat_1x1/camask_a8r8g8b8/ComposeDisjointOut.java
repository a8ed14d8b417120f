package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Writes an 8-bit alpha destination from the alpha byte of each mask pixel. The new alpha is the
 * mask alpha times a single capped factor built from the destination's uncovered part.
 */
public class ComposeDisjointOut implements IComposer {

    private final BufferedImage maskImage;


    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }                    

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                // The mask origin is at (dstX, dstY), with rows image-width ints apart. Clip boxes
                // must lie inside that placement.
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // blend factor from mask alpha and destination alpha
                    
                    int faDivA = mv >>> 24;
                    // A zero mask alpha takes the MAX_VALUE path and is capped to 255. A
                    // destination alpha of 255 gives 0.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255*(0xff - (dv&0xFF))) / faDivA );                    
                    // This factor is only capped, not inverted as in ComposeDisjointIn, so more
                    // uncovered destination gives a larger result. For example, dv=100 and mask
                    // alpha 200 give 197, and da=(39400+127)/255=155.
                    if (faA > 0xff) faA = 0xff;
                    
                    int da = ((mv >>> 24)*faA + 127)/255;
                    
                    dstRawStorage[dstix] = (byte)da;
                    
                    dstix++;
                    maskix++;
                    
                }
            }
        }        
    }
}
