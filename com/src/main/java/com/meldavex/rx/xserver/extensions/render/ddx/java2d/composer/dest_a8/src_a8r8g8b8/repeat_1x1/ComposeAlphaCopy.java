/*
 * Overwrites each destination alpha byte inside the clip with the alpha of one source pixel,
 * ignoring what the destination held. Only the first element of the packed 32-bit source array is
 * read, so the result is a uniform fill. A null clip falls back to the destination drawable's full
 * extent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte dstRawStorage[] = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[])srcBuffer.getRawStorage();

        // Only element 0 is read, and its top byte becomes the fill value.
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
                // Byte index of the box's left edge in row y; the stride is in bytes per row.
                int dstix = y * dstStride + dx1;
                for(int x = dx1; x < dx2; ++x)
                {
                    // The unsigned shift yields 0..255, so the byte cast keeps it exactly. For
                    // example, a source pixel 0x80FF0000 writes 0x80, which is 128.
                    int da = sv >>> 24;
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
