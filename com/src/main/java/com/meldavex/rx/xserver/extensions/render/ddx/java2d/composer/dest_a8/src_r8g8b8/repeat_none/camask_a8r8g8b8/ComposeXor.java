package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;
	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
	 'S' is source, 'D' is destination
	 'm' is mask alpha
	 
	 SaDc+ScDa -2SaDa+ma*(Sc+Dc-2ScDc)  (xor)
	 Dc-2Dc + ma*(Sc+Dc-2ScDc)
	 (1-2D) + ma*(S+D-2SD)
	 1 - 2D + mS + mD - 2mSD = 1-2mD + mS - 2D + 2mD - 2mSD = 1-2(mSD+D-mD) + mS = 1-2(D(mS+1-m)) + mS
	 
	 DC_sem= FsC*Sc + FdC*Dc  where FsC=(1-Ad) and FdC=(1-As)
	 		
	 		S=0.0, D=X (or vice-versa)
	 		DC_sem=1-Dc
	 		
	 Sc + Dc -2ScDc (Sc)  {Id**0, D**(1-Ad), s=0.; or Id**(1-As), d=0.}
	 Dc - 2Dc*Sc + ma*ScDc (Dc)  {D**(1-Ad), s=ma}
	 0 - 2*0*Sc + Sc (Sc) {d=0, As=ma, Ad=1}
	 Dc + ma*Dc + 1*S - 2*1*S*D (Sc){d=Id, s=ma}
	 Dc + ma*Dc + S - 2*S*D (Sc){d=Id, s=ma}
	  D + ma*D + S - 2*S*D (Sc){d=D, s=ma} (r)
	  
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		//TODO: if both windows are the same, how to we prevent xor overflow?
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte dstRawStorage[] =  (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask must be int-backed, one ARGB pixel per int, with no row padding, because its
		// width is the stride.
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		//if no clipping region is set, then just use all the drawable extents as clip extents;
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		int toDestX, toDestY;
		// A negative source origin is moved onto the destination origin, so source and mask reads
		// begin at 0.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		toDestX = dstX-srcX;
		toDestY = dstY-srcY;
		for (Box box : dstClipOnSurface) {			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clip the box to the source extents placed in destination space. A box outside them
			// yields dx1>=dx2 and is skipped.
			if(dx1 < srcX+toDestX) {
				dx1 = srcX+toDestX;
			}
			if(dy1 < srcY+toDestY) {
				dy1 = srcY + toDestY;
			}
			//TODO: handle dstPicture repeat
			if(dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if(dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;
				// The mask is indexed from the adjusted destination origin and must cover the
				// clipped area.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Java bytes are signed, so the stored alpha is masked with 0xff before any
					// arithmetic.
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// The source counts as alpha 255, so its factor is the inverse destination
					// alpha.
					int fa = 255-(dv&0xff);
					int fbA = 255 - (mv >>> 24);
					// This gives ma*(255-da)/255 plus da*(255-ma)/255, rounded by the +127. Example
					// da=100, ma=128: fa=155, fbA=127, (19840+12700+127)/255=128.
					int da = ((mv>>>24)*fa+(dv&0xff)*fbA+127)/255;
					if(da>255) {
						da = 255;
					}
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
