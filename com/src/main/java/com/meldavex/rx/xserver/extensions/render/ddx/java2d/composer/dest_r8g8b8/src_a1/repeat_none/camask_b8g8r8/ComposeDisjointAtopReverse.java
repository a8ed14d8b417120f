/*
 * Multiplies each channel of a packed-int RGB destination by its coverage over 255, where coverage
 * is a one-bit source value times the matching byte of the held mask image. Each destination clip
 * box is first cut to the source rectangle placed at the destination origin. Then every pixel in
 * it reads its source bit, mask word and destination word, and has the destination word rewritten
 * in place. A clear source bit zeroes all three channels.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Scales each destination channel of an r8g8b8 int surface by the source bit times the matching
 * mask channel. The mask holds red in the low byte. Source pixels are read only for that bit.
 */
public class ComposeDisjointAtopReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		
	    ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
	    int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage();
	    int dstStride=surfaceBuffer.getStorageStride();
	    
	    // getData() returns a copy of the raster, so the mask is read from a snapshot taken once
	    // per call; rows are assumed to be exactly one image width long.
	    int[] maskRawStorage=((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
	    int maskStride=this.maskImage.getWidth();
		
	    if(dstClipOnSurface==null) {
	    	dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	    }
	    // Negative source origins clip from the left or top: srcY=-2, dstY=5 becomes srcY=0,
	    // dstY=7.
	    if(srcX<0) {
	    	dstX -= srcX; srcX = 0;
	    }
	    if(srcY<0) {
	    	dstY -= srcY; srcY = 0;
	    }
	    Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
	    int srcX2=srcPicture.getDrawable().getWidth()+translation.x;
	    int srcY2=srcPicture.getDrawable().getHeight()+translation.y;
	    
	    // Offset from source to destination coordinates, used for both clipping and source lookup.
	    int toDestX=dstX-srcX;
	    int toDestY=dstY-srcY;
	    
	    int faR,faG,faB;
	    int fbR,fbG,fbB;
	    int dr,dg,db;
	    
	    // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
	    final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
	    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
	    final int srcStride = srcBuffer.getStorageStride() << 5;
	    for(Box box : dstClipOnSurface) {
	    	int dx1=box.getX1();
	    	int dy1=box.getY1();
	    	int dx2=box.getX2();
	    	int dy2=box.getY2();
	    	
	    	// Restrict the box to the source area mapped into destination space
	    	if(dx1<(srcX+toDestX)) {
	    		dx1=srcX+toDestX;
	    	}
	    	if(dy1<(srcY+toDestY)) {
	    		dy1=srcY+toDestY;
	    	}
	    	if(dx2>(srcX2+toDestX)) {
	    		dx2=srcX2+toDestX;
	    	}
	    	if(dy2>(srcY2+toDestY)) {
	    		dy2=srcY2+toDestY;
	    	}
	    	for(int y=dy1; y<dy2; y++) {
	    		int dstix=y*dstStride+dx1;
	    		// The mask is aligned with destination (dstX, dstY), so its row is y - dstY.
	    		int maskix=(y-dstY)*maskStride + (dx1-dstX);
	    		for(int x=dx1; x<dx2; x++) {
	    			int dv=dstRawStorage[dstix];
	    			// Source bit; sv times the mask is each channel's source alpha.
	    			int srcix=(y-toDestY)*srcStride + (x-toDestX);
	    			// MSB-first bit fetch: srcix=70 reads word 2 and shifts right by 25.
	    			int sv=(srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
	    			int mv=sv * maskRawStorage[maskix];
	    		    //-----------------------------------------------
	    		    int faDivR=  (mv & 0xff);
	    		    int faDivG=((mv >>> 8) & 0xff);
	    		    int faDivB=((mv >>> 16) & 0xff);
	    		    
	    		    faR=(faDivR==0)?Integer.MAX_VALUE:(0*255)/faDivR; 
	    		    faG=(faDivG==0)?Integer.MAX_VALUE:(0*255)/faDivG;
	    		    faB=(faDivB==0)?Integer.MAX_VALUE:(0*255)/faDivB;
	    		    
	    		    if(faR>255) faR=255;
	    		    if(faG>255) faG=255;
	    		    if(faB>255) faB=255;
	    		    
	    		    //-----------------------------------------------
	    		    final int fbDiv=255;
	    		    
	
	    		    // 255*(255-m)/255 is 255 - m, and the next line flips it, so fbR ends equal to
	    		    // the mask byte m.
	    		    fbR=255*(255-(mv & 0xff))/fbDiv;
	    		    fbR=(fbR>255)?0:255 - fbR;
	    		    fbG=255*(255-((mv >>> 8) & 0xff))/fbDiv;
	    		    fbG=(fbG>255)?0:255 - fbG;
	    		    fbB=255*(255-((mv >>> 16) & 0xff))/fbDiv;
	    		    fbB=(fbB>255)?0:255 - fbB;

	    		    //-----------------------------------------------
	   	 	        // RGB
	    		    
	    		    int div=255;
	    		    
	    		    // Rounded scaling by m/255: d=200, m=51 gives (200*51+127)/255 = 40; m=0 gives
	    		    // 0.
	    		    dr=(((dv >>> 16) & 0xff )*fbR + 127)/div;
	    		    dg=(((dv >>> 8) & 0xff )*fbG + 127)/div;
	    		    db=((dv & 0xff )*fbB + 127)/div;
	    		    
	    		    // Red returns to bits 16-23 and blue to the low byte, opposite to the mask;
	    		    // the top byte becomes zero.
	    		    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
	
	    		    dstix++;
	    		    maskix++;
	    		}
	    	}
	    }
	}

}
