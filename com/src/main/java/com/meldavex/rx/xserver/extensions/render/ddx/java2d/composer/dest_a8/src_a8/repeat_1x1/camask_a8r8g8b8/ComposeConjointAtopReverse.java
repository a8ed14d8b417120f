package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint atop with the factors' roles swapped. With sm the source alpha times the mask alpha, the
 * source sm is weighted by 255 minus the dv/sm ratio, and the destination by the sm/dv ratio capped
 * at 255.
 */
public class ComposeConjointAtopReverse
        implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        // The single source value is read once from index 0.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip covers the whole drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //render
            for (int y = dy1; y < dy2; y++) {
                int dstix  = y * dstStride + dx1;
                // The mask pixel is the destination pixel shifted by dstX/dstY. Clip boxes outside
                // the mask index past the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                	byte dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix];

	                int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
	                // Zero source times mask alpha gives MAX_VALUE, so the factor is 0. Otherwise it
	                // is 255 minus the ratio. Example: dv 64, faDivA 128 gives a ratio of 127 and a
	                // factor of 128.
	                int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDivA;  // 0 ..
	                faA = (faA > 255 ? 0 : 255 - faA);
	
	                int fbDiv = (dv & 0xff);
	                // Zero destination alpha gives MAX_VALUE, capped to 255. Example: faDivA 100,
	                // dv 200 gives 127.
	                int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * faDivA) / fbDiv;     // 0 ..
	                if (fbA > 255)
	                    fbA = 255;
	
	                // When dv is 0 the destination term vanishes, whatever fbA holds. The sum stays
	                // near faDivA, so the clamp is only a guard.
	                int da = ((faDivA * faA) + ((dv & 0xff) * fbA) + 127) / 255;
	                if (da > 255) da = 255;

	                dstRawStorage[dstix] = (byte)da;

	                dstix++;
	                maskix++;
                }
            }
        }
    }
}
