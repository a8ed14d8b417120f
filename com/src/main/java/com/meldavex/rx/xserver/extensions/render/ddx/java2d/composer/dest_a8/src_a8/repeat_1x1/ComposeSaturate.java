/*
 * Applies saturate compositing to an 8-bit alpha destination, using one source alpha taken from
 * the first source byte. Per pixel of each clip box, the source is scaled to fit the room the
 * destination has left, then added, so alpha grows toward 255 without overshooting.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {
	@Override
	public void compose(
			Picture srcPicture,
			Picture dstPicture,
			Region dstClipOnSurface,
			int srcX,
			int srcY,
			int dstX,
			int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		
		byte sv = srcRawStorage[0];
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++, dstix++) {
					byte dv = dstRawStorage[dstix];
					//Fa = IF (Aa > 1 - Ab) then (1 - Ab)/Aa ELSE 1
					int faDiv = (sv&0x000000FF);
					// A zero source alpha would divide by zero, so fa is set large and the cap
					// below turns it into 255; otherwise fa = 255*(255-dv)/sv with integer
					// division, e.g. sv=200, dv=100 gives 39525/200 = 197.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : ((0xFF * (0xFF - (dv&0x000000FF)))/faDiv);
					if (fa > 0xFF) fa = 0xFF;
					// Fb = 1
					int da = (((sv&0x000000FF) * fa + (0xFF * (dv&0x000000FF)) + 127)/255);
					if (da > 0xFF) da = 0xFF;
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
