/*
 * Multiplies each channel of a packed ARGB destination by the matching channel of an int-backed
 * ARGB mask, in place. The caller supplies the mask at construction and then calls compose.
 * compose walks each box of the destination clip, trims it to the source drawable's rectangle
 * placed at the destination offset, and rewrites the pixels inside. Source pixels are never read;
 * the source picture only bounds the area that changes.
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
 * INREV with an opaque source and a component-alpha mask.
 * Each destination channel is scaled by the matching mask channel:
 * Dca = Dca*Mc, Da = Da*Ma
 */
public class ComposeInReverse implements IComposer {
	/**
	 * The mask's data buffer must be a DataBufferInt, or the cast in compose throws; its width is
	 * used as the row length.
	 */
	private final BufferedImage maskImage;
	
	public ComposeInReverse(BufferedImage maskImage){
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
        
        if (dstClipOnSurface == null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is moved to zero and the destination origin shifts by the same
        // amount, so source column 0 still lines up: srcX=-3, dstX=10 becomes srcX=0, dstX=13.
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
        	
			// The clip box is trimmed to the source rectangle in destination space; when that
			// leaves dx1>=dx2 or dy1>=dy2, the loops below skip the box.
			if (dx1 < srcX + toDestX){dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY){dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX){dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY){dy2 = srcY2 + toDestY;}
				
			for (int y=dy1;y<dy2;y++){
				int dstix = y * dstStride + dx1;
				// The mask origin sits at (dstX, dstY), so mask row y-dstY and column dx1-dstX
				// belong to this destination pixel.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x=dx1;x<dx2;x++){
					final int dv = dstRawStorage[dstix]; // DestVar
					final int mv = maskRawStorage[maskix]; // MaskVar
					
					final int fbA = mv >>> 24; // FractionB_Alpha
					final int fbR = (mv >>> 16) & 0xFF; // FractionB_Red
					final int fbG = (mv >>> 8) & 0xFF; // FractionB_Green
					final int fbB = mv & 0xFF; // FractionB_Blue

					// Da = Ma*Da
					final int da = (((dv >>> 24))*fbA+127)/255;
					// Adding 127 before dividing by 255 rounds the product to the nearest byte:
					// Dr=200 and Mr=128 give 25727/255 = 100.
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
