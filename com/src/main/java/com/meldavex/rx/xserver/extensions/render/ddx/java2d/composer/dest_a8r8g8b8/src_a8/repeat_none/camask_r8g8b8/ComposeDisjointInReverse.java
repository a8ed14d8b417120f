package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * Source alpha weights the mask. The source picture also limits the area through its size,
 * translation and the source origin.
 */
public class ComposeDisjointInReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); //always 32 bit
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		// getData() returns a copy of the mask raster. The width serves as the stride, one int per
		// pixel.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
		if (dstClipOnSurface == null) { //This is a shortcut to jump out of the
            // whole ClipMask business
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Relocate so we are at 0,0 in the source buffer:

        if(srcX < 0){
            // Relocation still matters without source reads, because it shifts the clip limits and
            // the mask origin.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2= srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
        	int dx1, dy1, dx2, dy2; //box coordinates
        	
        	dx1 = box.getX1();
        	dy1 = box.getY1();
        	dx2 = box.getX2();
        	dy2 = box.getY2();

        	
	        // Clamps the box to the source extent in destination coordinates. A box outside it
	        // draws nothing.
	        if(dx1 < srcX+toDestX)
	        	dx1 = srcX+toDestX;
	        	
	        if(dy1 < srcY+toDestY)
	        	dy1 = srcY+toDestY;
	        	
	        if(dx2 > srcX2+toDestX)
	        	dx2 = srcX2+toDestX;
	        
	        if(dy2 > srcY2+toDestY)
	        	dy2 = srcY2+toDestY;
        	
        	for (int y = dy1; y < dy2 ; y++) {
	
	        	
	            int srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
	            int dstix = (y*dstStride) + dx1;
	            // Mask coordinates are taken relative to the relocated destination origin.
	            int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
	
	        	for (int x = dx1; x < dx2; x++){
	        		
	        	    //Intrinsics:
	                byte sv = srcRawStorage[srcix];
	                int dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix];
	
	                // Destination alpha, from 0 to 255, is the divisor. Zero counts as overflow
	                // and gives factor 0.
	                int fbDiv = (dv >>> 24);
	
	                //a zero divisor counts as an overflow
	                int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-(sv & 0xFF)))/fbDiv; //0 for source alpha 255
	                int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255))/fbDiv;
	                int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255))/fbDiv;
	                int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-((sv & 0xFF) * (mv & 0xFF) + 127) / 255))/fbDiv;
	
	                // For alpha with source alpha 255 this yields 255 when destination alpha is
	                // non-zero and 0 when it is zero, so da stays equal to the old destination alpha.
	                fbA = fbA > 255 ? 0 : 255-fbA;
	                // With source alpha 255, destination alpha 128 and mask red 200, 255*55/128 = 109 gives factor
	                // 146. Mask red 0 gives 508, which is over 255, so red is cleared.
	                fbR = fbR > 255 ? 0 : 255-fbR;
	                fbG = fbG > 255 ? 0 : 255-fbG;
	                fbB = fbB > 255 ? 0 : 255-fbB;
	
	
	                //Compositing:
	
	                int da,dr,dg,db;
	
	                da = (((dv >>> 24)*fbA)+127) / 255;
	
	                // For example, destination red 100 with factor 146 gives (14600+127)/255 = 57.
	                dr = (((dv>>>16)&0xFF)*fbR+127) / 255;
	                dg = (((dv>>>8)&0xFF)*fbG+127) / 255;
	                db = ((dv&0xFF)*fbB+127) / 255;
	
	                // Each channel stays within 0 to 255, so the shifted fields do not overlap.
	                dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
	
	
	                //Advance:
	                srcix++;
	                dstix++;
	                maskix++;
	        	}
        	}
        }
	}
}
