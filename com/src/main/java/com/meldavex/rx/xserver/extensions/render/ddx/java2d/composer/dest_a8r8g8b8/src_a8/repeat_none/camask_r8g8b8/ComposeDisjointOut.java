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
 * Only the alpha result is written, and the destination colour bytes become 0.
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
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); //always 32 bit
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		// getData() returns a copy of the mask raster, and the cast needs an int-packed image.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
		if (dstClipOnSurface == null) { //This is a shortcut to jump out of the
            // whole ClipMask business
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Relocate so we are at 0,0 in the source buffer:

        if(srcX < 0){
            // Moves the destination by the negative source offset so that source reads start at 0.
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

        	
	        // Clamps the box to the source extent in destination coordinates. An empty result
	        // skips the loops.
	        if(dx1 < srcX+toDestX)
	        	dx1 = srcX+toDestX;
	        	
	        if(dy1 < srcY+toDestY)
	        	dy1 = srcY+toDestY;
	        	
	        if(dx2 > srcX2+toDestX)
	        	dx2 = srcX2+toDestX;
	        
	        if(dy2 > srcY2+toDestY)
	        	dy2 = srcY2+toDestY;
        	
        	for (int y = dy1; y < dy2 ; y++) {
	
	        	
	            // srcStride is in bytes, one per source pixel, while dstStride is in ints.
	            int srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
	            int dstix = (y*dstStride) + dx1;
	            int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
	
	        	for (int x = dx1; x < dx2; x++){
	        		
	        	    //Intrinsics:
	                byte sv = srcRawStorage[srcix];
	                int dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix]; //unused.
	
	                int faDivA = sv & 0xFF; //the alpha divisor is the source alpha
	
	                // This is the room left in alpha over the source alpha; the clamp below caps
	                // it, and a zero source alpha gives MAX_VALUE, also capped.
	                int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255-(dv >>> 24)))/faDivA;
	
	                faA=faA>255?255:faA;

	                //Compositing:

	                int da  = (((sv&0xFF)*faA)+127) / 255; //add 127 for rounding & 255 for fixed point
	
	
	                // The result is source alpha times min(1, (1 - destination alpha) / source alpha).
	                // Source 200 with destination alpha 55 gives faA 255 and (51000+127)/255 = 200.
	                dstRawStorage[dstix] = (da << 24);
	
	
	                //Advance:
	                srcix++;
	                dstix++;
	                maskix++;
	        	}
        	}
        }
	}
}
