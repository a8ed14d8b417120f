/*
 * Adds the alpha of a single source pixel to each destination alpha byte inside the clip,
 * saturating at 255. Only the first element of the packed 32-bit source array is read, so one
 * value is applied everywhere. The destination holds one byte per pixel and is updated in place. A
 * null clip means the whole destination drawable extent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte dstRawStorage[] = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[])srcBuffer.getRawStorage();

        // The top byte of this packed pixel is the source alpha.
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
                // Stride counts bytes per row, so this is the index of the box's first pixel in
                // row y.
                int dstix = y * dstStride + dx1;
                for(int x = dx1; x < dx2; ++x)
                {
                    byte dv = dstRawStorage[dstix];
                    // Masking undoes Java's signed byte. For example, source alpha 200 plus
                    // destination 100 gives 300, which is clamped to 255.
                    int da = (sv >>> 24) + (dv&0xff);
                    if(da>255)
                    {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
