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
 * Conjoint atop of one source alpha byte through a 32-bit mask onto an 8-bit alpha destination.
 * Both factors are ratios of destination alpha to source alpha times mask alpha, limited to 0..255;
 * that product also weights the source.
 */
public class ComposeConjointAtop
        implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // The source is one value, taken from index 0.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip is replaced by the drawable extents.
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
                // The mask offset is the destination coordinate minus dstX/dstY, so clip boxes
                // must stay inside the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                	byte dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix];
	                int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
	                // Zero source times mask alpha yields Integer.MAX_VALUE, which the clamp below
	                // turns into 255. Example: dv 64, faDivA 128 gives 255*64/128 = 127.
	                int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDivA;  // 0 ..
	                if (faA > 255)
	                    faA = 255;
	
	                int fbDiv = (dv & 0xff);
	                // Zero destination alpha also yields MAX_VALUE, and any ratio above 255 makes
	                // the factor 0. Example: faDivA 100, dv 200 gives 127, so fbA is 128.
	                int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * faDivA) / fbDiv;     // 0 ..
	                fbA = (fbA > 255 ? 0 : 255 - fbA);
	
	                // Adding 127 rounds the divide by 255. The two products add up to about dv * 255,
	                // so the clamp is only a guard.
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
