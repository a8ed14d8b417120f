/*
 * Composites a single source pixel through a per-channel mask onto a packed ARGB destination, in
 * place. The composer is built with the mask image. compose reads the one source value, then walks
 * each box of the clip row by row, stepping a destination index and a mask index together. The
 * mask's origin sits at (dstX, dstY) on the destination, and srcX and srcY play no part. Each
 * result channel blends the masked source, scaled by one minus the destination alpha, with the
 * destination scaled by one minus the matching mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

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
 * Optimized compose method for:
 *   PictOpXor
 *   Dest.Format=ARGB
 *   Src.Format=RGB
 *   Src.Repeat=1x1
 *   Mask.Format=RGB
 *   Mask.ComponentAlpha=true 
 */

public class ComposeXor implements IComposer {

    private final BufferedImage maskImage;
	
	/**
	 * The mask must be backed by a DataBufferInt holding one int per pixel, because compose casts
	 * its buffer to that type and would throw ClassCastException otherwise.
	 */
	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	@Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 of the source storage is read, so that one pixel stands for the whole
        // source.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
        
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y=dy1; y<dy2; y++) {
                int dstix = y*dstStride + dx1;
                // Destination coordinates become mask coordinates by subtracting dstX and dstY,
                // and each mask row is taken to be exactly maskStride, the image width, ints long.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                
            	for (int x=dx1; x<dx2; x++) {
                	// dest = src*(1.0-da) + dest*(1.0-mc), per component of the mask
	                int dv = dstRawStorage[dstix];

	                int mv = maskRawStorage[maskix];
                    
                    int fa = 255-(dv>>>24);
                    
                    int fbA = 0;
                    // Each fb factor is 255 minus one mask channel, so a mask channel of 255 keeps
                    // none of the destination channel and 0 keeps all of it. The mask's alpha byte
                    // is not read.
                    int fbR = 255 - ((mv>>>16) & 255);
                    int fbG = 255 - ((mv>>>8) & 255);
                    int fbB = 255 - (mv & 255);
                    
                    // With fbA fixed at 0 this reduces to fa, so the new alpha is 255 minus the
                    // old one. For example, old alpha 64 gives fa 191, and (48705+127)/255 = 191.
                    int da = (255*fa+(dv>>>24)*fbA+127)/255;
                    if (da>255) da=255;
                    // The source's low byte feeds red because the source is B8G8R8. Adding 127
                    // rounds the division by 255. For example, src red 200 under mask red 200 gives
                    // 157, and with fa 191, dest red 100 and fbR 55 (29987+5500+127)/255 = 139.
                    // The clamp keeps each channel within a byte.
                    int dr = ((((sv&255)*(255-fbR)+127)/255)*fa + (dv>>>16&255)*fbR + 127)/255;
                    if (dr>255) dr=255;
                    int dg = (((((sv>>>8)&255)*(255-fbG)+127)/255)*fa + ((dv>>>8)&255)*fbG + 127)/255;
                    if (dg>255) dg=255;
                    // Blue comes from bits 16 to 23 of the source, the high colour byte in B8G8R8
                    // order.
                    int db = (((((sv>>>16)&255)*(255-fbB)+127)/255)*fa + (dv&255)*fbB + 127)/255;
                    if (db>255) db=255;
                    
                    // Save result
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                    
            		dstix++;
            		maskix++;
            	}
            }
        }
    }

    
}
