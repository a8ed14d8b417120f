/*
 * Blends a packed RGB source and a packed ARGB destination with an XOR rule under an int-backed
 * ARGB mask, in place. The source weight is the destination's free alpha (255-Da), and each
 * destination channel keeps the share left by its mask channel. The source alpha byte is not read.
 * compose gathers the three int arrays, trims each destination clip box to the source rectangle in
 * destination space, and walks the source, destination and mask indices together, clamping
 * channels to 255 before packing.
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
 * XOR with an opaque source and a component-alpha mask.
 * Fa = 1 - Da
 * Fb = 1 - Mc
 * Dca = Sca*Fa + Dca*Fb
 * Da = Ma*Fa + Da*(1 - Ma)
 */
public class ComposeXor implements IComposer {
	/**
	 * Component-alpha mask; compose casts its buffer to DataBufferInt and uses its width as the
	 * stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeXor(BufferedImage maskImage){
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX,int srcY,
			int dstX,int dstY) { 
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A missing clip falls back to the full destination drawable extent.
        if (dstClipOnSurface == null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is moved to zero and the destination origin follows, so the
        // same source pixel still meets the same destination pixel.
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
        	
			// Trimming to the source rectangle placed at (dstX, dstY) can empty the box, in which
			// case no pixel is touched.
			if (dx1 < srcX + toDestX){dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY){dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX){dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY){dy2 = srcY2 + toDestY;}
				
			for (int y=dy1;y<dy2;y++){
				// The source index subtracts the offset to reach the matching source pixel; the
				// mask index counts from the destination origin.
				int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x=dx1;x<dx2;x++){
					final int sv = srcRawStorage[srcix]; // SourceVar
					final int dv = dstRawStorage[dstix]; // DestVar
					final int mv = maskRawStorage[maskix]; // MaskVar
					
					// One source weight serves all channels: Da=255 gives fa=0, so no source is
					// added, and Da=0 gives fa=255.
					final int fa = (255 - (dv >>> 24)); // FractionA
					// Each destination weight is the inverse of its own mask channel, so a full
					// mask channel drops that destination channel.
					final int fbA = 255 - (mv >>> 24); // FractionB_Alpha
					final int fbR = 255 - ((mv >>> 16) & 0xFF); // FractionB_Red
					final int fbG = 255 - ((mv >>> 8) & 0xFF); // FractionB_Green
					final int fbB = 255 - (mv & 0xFF); // FractionB_Blue

					// Alpha cannot exceed 255, because Ma*fa/255 + Da*fbA/255 is at most (255-Da)+Da.
					final int da = ((mv >>> 24)*fa + ((dv >>> 24))*fbA+127)/255;
					// Color is clamped below to keep each channel within a byte.
					final int dr = (((((sv >>> 16) & 0xFF)*((mv >>> 16) & 0xFF)+127)/255)*fa + (((dv >>> 16) & 0xFF))*fbR+127)/255;
					// Example for green: Sg=255, Mg=255, Da=0, Dg=100 give round(255*255/255)=255,
					// then (255*255 + 100*0 + 127)/255 = 255.
					final int dg = (((((sv >>> 8) & 0xFF)*((mv >>> 8) & 0xFF)+127)/255)*fa + (((dv >>> 8) & 0xFF))*fbG+127)/255;
					final int db = ((((sv & 0xFF)*(mv & 0xFF)+127)/255)*fa + (dv & 0xFF)*fbB+127)/255;

					// Apply Saturate
					dstRawStorage[dstix] = (((da>0xFF)?0xFF:da) << 24)|(((dr>0xFF)?0xFF:dr) << 16)|
							(((dg>0xFF)?0xFF:dg) << 8)|((db>0xFF)?0xFF:db);
					
					// The source, destination and mask indices move in step along the scanline.
					srcix++;dstix++;maskix++;
				}
			}
        }
	}
}
