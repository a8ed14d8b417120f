/*
 * Scales each channel of a packed ARGB destination by 255 minus the matching channel of an
 * int-backed ARGB mask, in place, so a full mask channel clears it and a zero channel leaves it
 * unchanged. The mask is fixed at construction; compose then visits each destination clip box,
 * trims it to where the source drawable lands, and updates pixels row by row. Only the source's
 * size and surface translation are used, never its pixels.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * OUTREV with an opaque source and a component-alpha mask.
 * Each destination channel is scaled by the inverse of the matching mask channel:
 * Dca = Dca*(1-Mc), Da = Da*(1-Ma)
 */
public class ComposeOutReverse implements IComposer {
	/**
	 * The mask's data buffer must be a DataBufferInt for the cast in compose to succeed; rows are
	 * indexed by the image width.
	 */
	private final BufferedImage maskImage;
	
	public ComposeOutReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX,int srcY,
			int dstX,int dstY) { 
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // With no clip given, the whole destination drawable extent is processed.
        if (dstClipOnSurface == null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Shifting both origins together keeps the source-to-destination offset while starting the
        // source at zero: srcY=-2, dstY=5 becomes srcY=0, dstY=7.
        if (srcX < 0){dstX -= srcX; srcX = 0;}
		if (srcY < 0){dstY -= srcY; srcY = 0;}

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;	

        for (Box box : dstClipOnSurface){
        	int dx1 = box.getX1();
        	int dy1 = box.getY1();
        	int dx2 = box.getX2();
        	int dy2 = box.getY2();
        	
			// The box is intersected with the source rectangle moved into destination coordinates,
			// which starts at (dstX, dstY); an empty result makes the loops skip the box.
			if (dx1 < srcX + toDestX){dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY){dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX){dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY){dy2 = srcY2 + toDestY;}
				
			for (int y=dy1;y<dy2;y++){
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x=dx1;x<dx2;x++){
					final int dv = dstRawStorage[dstix]; // DestVar
					final int mv = maskRawStorage[maskix]; // MaskVar
					
					// Inverse fractions: Mr=192 gives fbR=63, and Ma=255 gives fbA=0, which zeroes
					// the destination alpha.
					final int fbA = 255 - (mv >>> 24); // FractionB_Alpha
					final int fbR = 255 - ((mv >>> 16) & 0xFF); // FractionB_Red
					final int fbG = 255 - ((mv >>> 8) & 0xFF); // FractionB_Green
					final int fbB = 255 - (mv & 0xFF); // FractionB_Blue

					// Da = Da*(1-Ma)
					final int da = (((dv >>> 24))*fbA+127)/255;
					// Example with rounding: Dr=200 and fbR=63 give (12600+127)/255 = 49.
					final int dr = (((dv >>> 16) & 0xFF)*fbR+127)/255;
					final int dg = (((dv >>> 8) & 0xFF)*fbG+127)/255;
					final int db = ((dv & 0xFF)*fbB+127)/255;

					dstRawStorage[dstix] = (da << 24)|(dr << 16)|(dg << 8)|db;
					
					dstix++;maskix++;
				}
			}
        }
	}
}
