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
 * mask alpha times a single factor built from the destination's uncovered part, 255 minus dv.
 */
public class ComposeDisjointIn implements IComposer {

    private final BufferedImage maskImage;


    public ComposeDisjointIn(BufferedImage maskImage) {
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
                    // A zero mask alpha writes 0. A destination alpha of 255 makes the numerator
                    // 0, which writes the mask alpha.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255*(0xff - (dv&0xFF))) / faDivA );
                    faA = (faA > 0xff ? 0 : 0xff - faA);
                    
                    // faA is already within 0..255, so no clamp is needed. For example, dv=100 and
                    // mask alpha 200 give 255*155/200=197, 255-197=58, and (11600+127)/255=45.
                    int da = ((mv >>> 24)*faA + 127)/255;
                    
                    // The byte cast keeps the low 8 bits. Values above 127 read back correctly
                    // through the 0xFF mask.
                    dstRawStorage[dstix] = (byte)da;
                    
                    dstix++;
                    maskix++;
                    
                }
            }
        }        
    }
}
