/*
 * Applies the reversed conjoint atop blend of one source alpha against each destination alpha byte
 * inside the clip, in place. The source factor is 255 minus the clamped ratio of destination to
 * source alpha. The destination factor is the ratio of source to destination alpha, capped at 255.
 * Results are divided by 255 with rounding, and a null clip covers the drawable's extent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte dstRawStorage[] = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[])srcBuffer.getRawStorage();

        int sv = srcRawStorage[0];
        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1; y < dy2; ++y)
            {
                int dstix = y * dstStride + dx1;
                for(int x = dx1; x < dx2; ++x)
                {
                    byte dv = dstRawStorage[dstix];

                    int faDiv = (sv >>> 24);
                    // When the source alpha is zero, Integer.MAX_VALUE exceeds 255 and the rest of
                    // the line sets fa to 0 without dividing.
                    int fa =  (faDiv==0) ? Integer.MAX_VALUE : (255*(dv&0xff) / faDiv);
                    if(fa>255) fa=0; else fa=255-fa; // DDX (pixman)
                    int fbDiv = (dv&0xff);
                    int fb = (fbDiv==0) ? Integer.MAX_VALUE : (255*(sv >>> 24) / fbDiv);
                    // With source 50 and destination 100: fa = 255*100/50 = 510, so 0, and fb =
                    // 255*50/100 = 127, giving (12700 + 127) / 255 = 50. With source 100 and
                    // destination 50: fa is 128 and fb is 255, giving (12800 + 12750 + 127) / 255
                    // = 100.
                    if(fb>255) fb=255; // DDX (pixman)

                    // srca * fa + dsta * fb
                    int da = ((sv >>> 24) * fa + (dv&0xff) * fb + 0x7f) / 255;
                    if(da>255)
                    {
                        da=255;
                    }
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
