/*
 * Composites an 8-bit alpha source through a per-channel 32-bit mask onto a 32-bit ARGB
 * destination, pixel by pixel inside each box of the destination clip. compose reads the three
 * backing arrays and moves the source origin to non-negative coordinates. It then trims each clip
 * box to the source area mapped into destination space and walks its rows with three parallel
 * indices. New alpha mixes source alpha scaled by factor A with destination alpha scaled by factor
 * B. Colour channels only keep the destination scaled by per-channel factor B. The mask image is
 * fixed at construction and is read on every call.
 */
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

public class ComposeDisjointAtopReverse implements IComposer {

	/**
	 * Mask pixels are addressed relative to the destination origin; the image must be int-backed
	 * or the DataBufferInt cast throws.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); //always 32 bit
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
		// A null clip region means the whole destination drawable is composited.
		if (dstClipOnSurface == null) { //This is a shortcut to jump out of the
            // whole ClipMask business
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Relocate so we are at 0,0 in the source buffer:

        if(srcX < 0){
            // Moving the destination origin by the same amount keeps the source-to-destination
            // offset unchanged.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // The exclusive right and bottom source edges are its width and height shifted by the
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2= srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Destination coordinate equals source coordinate plus this offset; with srcX -3 and dstX
        // 10, relocation gives srcX 0, dstX 13, toDestX 13.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
        	int dx1, dy1, dx2, dy2; //box coordinates
        	
        	dx1 = box.getX1();
        	dy1 = box.getY1();
        	dx2 = box.getX2();
        	dy2 = box.getY2();

        	
	        // These four clamps trim the box to the source area; a box outside it ends with dx1 >=
	        // dx2 or dy1 >= dy2, so no pixel is visited.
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
	            // The mask index uses the relocated dstX and dstY.
	            int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
	
	        	for (int x = dx1; x < dx2; x++){
	        		
	        		//Intrinsics:
	        		byte sv = srcRawStorage[srcix];
	        		int dv = dstRawStorage[dstix];
	        		int mv = maskRawStorage[maskix];
	        		
	        		int faDivA = sv & 0xFF; //the alpha divisor is the source alpha
	        		
	        		int faDivR = (mv >>> 16) & 0xFF;
	        		int faDivG = (mv >>> 8) & 0xFF;
	        		int faDivB = mv & 0xFF;
	        		
	        		//a zero divisor counts as an overflow
	        	    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24)))/faDivA;
	                int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24)))/faDivR;
	                int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24)))/faDivG;
	                int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24)))/faDivB;
	                
    				// The A factor is 255 times the room left in alpha over the source alpha. This
    				// clamp also turns the zero-divisor MAX_VALUE into 255.
    				if(faA>255) faA=255;
    				if(faR>255) faR=255;
    				if(faG>255) faG=255;
    				if(faB>255) faB=255;
	                
    				
					// Factor B divides by destination alpha, so a zero destination alpha takes the
					// overflow path.
					int fbDiv = (dv >>> 24);
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-(sv & 0xFF)))/fbDiv; //0 for source alpha 255
					// Each colour factor uses source alpha times the mask channel, rounded back
					// into 0..255.
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255))/fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255))/fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255-((sv & 0xFF) * (mv & 0xFF) + 127) / 255))/fbDiv;
					
					// An overflowing quotient gives factor 0, otherwise 255 minus it. With source
					// alpha 255, destination alpha 128 and mask red 200, 255*55/128 = 109, so fbR is 146.
					fbA = fbA > 255 ? 0 : 255-fbA;
					fbR = fbR > 255 ? 0 : 255-fbR;
					fbG = fbG > 255 ? 0 : 255-fbG;
					fbB = fbB > 255 ? 0 : 255-fbB;
					
					
					//Compositing:
					
					int da,dr,dg,db;
					
					// With source alpha 255 and destination alpha 128, faA is 127 and fbA 255, so
					// (32385+32640+127)/255 = 255.
					da = ((sv&0xFF)*faA + ((dv >>> 24)*fbA)+127) / 255;
					// The clamp keeps alpha within one byte so the shift below does not spill into
					// red.
					if(da>255)da=255;
					
					// The colour channels get no source term because the source carries only
					// alpha.
					dr = (((dv>>>16)&0xFF)*fbR+127) / 255;
					dg = (((dv>>>8)&0xFF)*fbG+127) / 255;
					db = ((dv&0xFF)*fbB+127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					//Advance:
	                srcix++;
	                // All three buffers hold one element per pixel, so every index steps by one.
	                dstix++;
	                maskix++;
	        	}
        	}
        }
	}
}
