package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Scales each destination pixel inside the clip by the source alpha times the matching b8g8r8 mask
 * component; only the source alpha is read.
 */
public class ComposeInReverse implements IComposer {

	final private BufferedImage maskImage;

	public ComposeInReverse( BufferedImage maskImage ) {
		this.maskImage = maskImage;
	}

	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY ) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// Only the alpha of the single source pixel is read.
		int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

		// getData() copies the mask; the cast needs an int-backed image, and the stride assumes
		// packed rows.
		int[] maskRawStorage =  ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride  = maskImage.getWidth();

		if ( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		for ( Box box : dstClipOnSurface ) {
			int boxX1 = box.getX1();
			int boxY1 = box.getY1();
			int boxX2 = box.getX2();
			int boxY2 = box.getY2();

			for ( int y = boxY1; y < boxY2; y++ )
			{
				int dstIndex = (y * dstStride) + boxX1;

				// Mask pixel (0,0) sits at destination (dstX, dstY); clip boxes must lie inside
				// the mask there.
				int maskIndex = ((y - dstY) * maskStride)  + (boxX1 -  dstX);
				for ( int x = boxX1; x < boxX2; x++, dstIndex++, maskIndex++ )
				{
					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					// Fb per channel is the source alpha times the mask component; alpha is scaled
					// by the source alpha
					int fbA = sa;
					// Red comes from the low mask byte and blue from bits 16-23; the top byte is
					// ignored.
					int fbR = ( sa * ( maskPixel & 0xff ) + 127 ) / 255;              // sa * mask r
					int fbG = ( sa * ( ( maskPixel >>> 8 ) & 0xff ) + 127 ) / 255;    // sa * mask g
					int fbB = ( sa * ( ( maskPixel >>> 16 ) & 0xff ) + 127 ) / 255;   // sa * mask b

                    // result = dst * Fb, rounded
                    int a0 = ( (( (dstPixel >>> 24)  * fbA + 127 ) / 255 ) );

                    // Red 200 under source alpha 255 and mask r 128 gives (25600 + 127) / 255 =
                    // 100.
                    int r0 = (( ((dstPixel >>> 16) & 0xff)  * fbR + 127 ) / 255 );

                    int g0 = (( ((dstPixel >>> 8) & 0xff) * fbG + 127 ) / 255 );

                    int b0 = ( ((( dstPixel & 0xff) * fbB + 127 ) / 255 ) );

                    dstRawStorage[dstIndex] = (a0 << 24) | (r0 << 16) | (g0 << 8) | b0;
				}
			}
		}

	}


}
