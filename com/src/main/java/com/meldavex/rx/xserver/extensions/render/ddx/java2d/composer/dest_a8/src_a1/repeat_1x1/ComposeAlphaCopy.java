/*
 * Overwrites every 8-bit destination alpha inside a region with the alpha of a one-bit source: 255
 * when the source bit is set, 0 otherwise. Destination contents are not read. The region's boxes
 * are filled row by row through the byte array, and the whole drawable is used when the region is
 * null.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer
{
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region regionOnDstPicture,
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage must be a byte array holding one alpha per pixel, so the stride is
        // counted in bytes.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // source data(a1 type) will be stored as int32
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // first bit in a1 determines Alpha value (255 or 0)
        int sv = srcRawStorage[0] >>> 31;

        // Without a region, the full drawable extents are filled.
        if (regionOnDstPicture == null)
        {
            regionOnDstPicture = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : regionOnDstPicture)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                // Indexing assumes box coordinates are direct pixel positions in the destination
                // buffer.
                int dstix = dstStride * y + dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // sv is 0 or 1, so this is 0 or 255. Storing 255 as a byte gives -1, which
                    // reads back as 255 after masking with 0xff.
                    int da = sv * 255;

                    dstRawStorage[dstix] = (byte) da;

                    dstix += 1;
                }
            }
        }
    }
    
}
