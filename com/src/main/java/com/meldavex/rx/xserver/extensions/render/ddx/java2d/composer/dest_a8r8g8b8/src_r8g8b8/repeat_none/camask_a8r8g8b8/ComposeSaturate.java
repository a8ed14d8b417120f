/*
 * Applies a saturate-style blend of a packed RGB source onto a packed ARGB destination through an
 * int-backed ARGB mask, in place. For each pixel, it derives one fraction per channel from the
 * free destination alpha (255-Da) divided by that mask channel, capped at 255. It then adds the
 * weighted masked source to the destination and caps each result at 255. compose reads the source,
 * destination and mask arrays, trims each destination clip box to the source rectangle, and walks
 * the three buffers in step per row.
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
 * Fa = MIN(1, (1 - Da)/Sa)
 * Dca = Sca*Fa + Dca
 * Da = Ma*Fa + Da
 */
public class ComposeSaturate implements IComposer {
	/**
	 * The mask must be backed by a DataBufferInt; its width is used as the row stride in compose.
	 */
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage){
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
        
        // Without a clip, the whole destination drawable extent is covered.
        if (dstClipOnSurface == null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Moving a negative source origin to zero, and the destination origin by the same amount,
        // keeps pixel pairs aligned: srcY=-1, dstY=3 becomes srcY=0, dstY=4.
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
        	
			// The box is limited to the source rectangle placed at the destination origin; an
			// empty intersection leaves the loops with nothing to do.
			if (dx1 < srcX + toDestX){dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY){dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX){dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY){dy2 = srcY2 + toDestY;}
				
			for (int y=dy1;y<dy2;y++){
				int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				// The mask row and column are measured from the destination origin.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x=dx1;x<dx2;x++){
					final int sv = srcRawStorage[srcix]; // SourceVar
					final int dv = dstRawStorage[dstix]; // DestVar
					final int mv = maskRawStorage[maskix]; // MaskVar
					
					final int faDivA = mv >>> 24; // FractionAlpha_Alpha_Divisor
					final int faDivR = (mv >>> 16) & 0xFF; // FractionAlpha_Red_Divisor
					final int faDivG = (mv >>> 8) & 0xFF; // FractionAlpha_Green_Divisor
					final int faDivB = mv & 0xFF; // FractionAlpha_Blue_Divisor

					// Every channel's fraction uses the destination alpha as its numerator,
					// 255*(255-Da)/Mc. A zero mask channel yields Integer.MAX_VALUE instead of
					// dividing by zero. Example: Da=128, Ma=255 gives 255*127/255 = 127.
					int faA = (faDivA == 0)?Integer.MAX_VALUE:(255*(255-(dv >>> 24)))/faDivA;
					int faR = (faDivR == 0)?Integer.MAX_VALUE:(255*(255-(dv >>> 24)))/faDivR;
					int faG = (faDivG == 0)?Integer.MAX_VALUE:(255*(255-(dv >>> 24)))/faDivG;
					int faB = (faDivB == 0)?Integer.MAX_VALUE:(255*(255-(dv >>> 24)))/faDivB;
					// Capping here, before any multiply, keeps each fraction within 0..255, so
					// Integer.MAX_VALUE never enters the products below.
					if (faA>255){faA=255;}if (faR>255){faR=255;}if (faG>255){faG=255;}if (faB>255){faB=255;}

					// The opaque source alpha is scaled by the mask alpha and Fa, then added to Da
					// and saturated at 255.
					int da = ((mv >>> 24)*faA+127)/255 + (dv >>> 24);
					// Example: Ma=255, faA=127, Da=128 gives 127+128 = 255; any larger sum is
					// capped.
					if (da>255){da=255;}
					
					// Source times mask is first rounded to a byte and then weighted by faR, while
					// the destination is scaled by 255 so both terms share one scale before the
					// single division below.
					int dr = ((((sv >>> 16) & 0xFF)*((mv >>> 16) & 0xFF)+127)/255)*faR + (((dv >>> 16) & 0xFF))*255;
					// Example: Sr=200, Mr=255, faR=127, Dr=50 gives 200*127 + 50*255 = 38150, then
					// (38150+127)/255 = 150.
					dr = (dr+127)/255;
					if (dr>255){dr=255;}

					int dg = ((((sv >>> 8) & 0xFF)*((mv >>> 8) & 0xFF)+127)/255)*faG + (((dv >>> 8) & 0xFF))*255;
					dg = (dg+127)/255;
					if (dg>255){dg=255;}

					// Blue follows the same two-step rounding as red and green.
					int db = (((sv & 0xFF)*(mv & 0xFF)+127)/255)*faB + ((dv & 0xFF))*255;
					db = (db+127)/255;
					if (db>255){db=255;}

					dstRawStorage[dstix] = (da << 24)|(dr << 16)|(dg << 8)|db;
					
					srcix++;dstix++;maskix++;
				}
			}
        }
	}
}
