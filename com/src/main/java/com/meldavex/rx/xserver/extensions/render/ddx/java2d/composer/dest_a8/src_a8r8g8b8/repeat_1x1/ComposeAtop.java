/*
 * Applies an atop blend of one source alpha onto each destination alpha byte inside the clip,
 * writing the result in place. The source factor is the destination alpha and the destination
 * factor is 255 minus the source alpha. Each product is scaled back by 255 with rounding. A null
 * clip covers the whole destination drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte dstRawStorage[] = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[])srcBuffer.getRawStorage();

        // Only the first packed source pixel is read, and its top byte is the source alpha used
        // for every destination byte.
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
                    int fa = dv & 0xff;
                    int fb = 255-(sv >>> 24);
                    // Adding 0x7f before dividing by 255 rounds to nearest. The two terms sum to
                    // 255 times the destination alpha, so the result is that alpha. With source
                    // 128 and destination 200: 25600 + 25400 + 127 = 51127, and 51127 / 255 = 200.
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
