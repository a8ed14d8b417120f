package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Component-alpha composer: the mask's red, green and blue bytes, times the source alpha, each
 * scale the matching destination channel, and the mask's top byte is not read. The packed result
 * always has a zero top byte.
 */
public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;
    
    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(
            Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, 
            int srcX, int srcY,
            int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask image. getData returns a copy of the raster, so
        // each call reads the mask from a fresh snapshot.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Rows are taken as packed with no padding, so the width doubles as the scanline stride.
        int maskStride = maskImage.getWidth();
        
        // With no clip, the whole drawable extent is composed.
        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // The single source pixel is the source alpha, and each channel's source alpha is it times
        // that mask channel (rounded x*y/255), which the loop folds into the mask value.
        final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for(int y=dy1; y<dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY). For example, dstX=10,
                // dstY=5, box corner (12,7) and stride 20 give index 2*20+2=42. Every box must lie
                // inside the mask at that offset or the read throws.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                
                for(int x=dx1; x<dx2; x++, dstix++, maskix++) {
                    // Get destination pixel.
                    int dv = dstRawStorage[dstix];

                    // Get mask pixel.
                    int mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                
                    // Compute mask alpha channel factor.
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>>  8) & 0xFF;
                    int faDivB = mv & 0xFF;
                
                    // A zero channel maps to MAX_VALUE so the division cannot fault, and the next
                    // step turns it into 0. A channel of 128 gives 65025/128=508, which also
                    // becomes 0.
                    int faR = faDivR==0?java.lang.Integer.MAX_VALUE:(255*255)/faDivR;
                    int faG = faDivG==0?java.lang.Integer.MAX_VALUE:(255*255)/faDivG;
                    int faB = faDivB==0?java.lang.Integer.MAX_VALUE:(255*255)/faDivB;

                    faR = faR>255?0:255-faR;
                    faG = faG>255?0:255-faG;
                    faB = faB>255?0:255-faB;
                
                    // Compute mask alpha channel factor.
                    int fbDiv = 255;
                    int fbR = (255*((mv >>> 16) & 0xFF)) / 255;
                    int fbG = (255*((mv >>>  8) & 0xFF)) / 255;             
                    int fbB = (255*((mv       ) & 0xFF)) / 255;
                
                    if(fbR>255) fbR = 255;
                    if(fbG>255) fbG = 255;
                    if(fbB>255) fbB = 255;
                
                    // Adding 0x7F rounds to nearest: 200*128 gives 25727/255=100, and 255*255
                    // stays at 255.
                    int dr = (((dv >>> 16) & 0xFF)*fbR + 0x7F)/255;
                    int dg = (((dv >>>  8) & 0xFF)*fbG + 0x7F)/255;
                    int db = (((dv       ) & 0xFF)*fbB + 0x7F)/255;                  
                
                    // Composite result.                
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    } 
}
