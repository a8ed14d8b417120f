/*
 * Applies the Xor operator for an 8-bit alpha-only source that repeats as one pixel, over a 32-bit
 * ARGB destination, rewriting the pixels in place. compose reads the source byte once, substitutes
 * the drawable's full extents for a null clip, and walks each clip box row by row. Each pixel
 * keeps the destination scaled by one minus the source alpha, and adds source alpha where the
 * destination was transparent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * compose operation for:
 * 
 * if solid src is only used as src, just render this.
 * 
 * op:OperateXor
 * 
 * <br/>
 * srcDepth:8<br/>
 * dstDepth:32<br/>
 * maskDepth:?<br/>
 * <br/>
 * srcRepeat:Yes<br/>
 * srcAlphaMap:None<br/>
 * maskRepeat:UnImportant<br/>
 * maskAlphaMap:UnImportant<br/>
 */
public class ComposeXor implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // The same first byte serves every pixel because the source repeats as one pixel.
        byte sv = srcRawStorage[0]; // storage corresponds with scan line units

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
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];

                    // acutal computing
                    int fa = 255 - (dv >>> 24);
                    int fb = 255 - (sv & 0xFF);

                    // pre-multiplied:
                    // compute da, dr, dg, db
                    int da = (((sv & 0xFF) * fa) + ((dv >>> 24) * fb) + 127) / 255;
                    // Example: source alpha 255 over destination alpha 128 gives fa 127, fb 0 and
                    // da (32385 + 127)/255 = 127. A zero source alpha leaves both alpha and color
                    // unchanged.
                    if (da > 255) da = 255;

                    // Source color is zero, so each channel is only the destination scaled by fb.
                    // Example: red 200 with source alpha 64 gives fb 191 and (38200 + 127)/255 =
                    // 150.
                    int dr = ((((dv >>> 16) & 0xFF) * fb) + 127) / 255; // *
                                                                        // fdb/255
                    int dg = ((((dv >>> 8) & 0xFF) * fb) + 127) / 255; // *
                                                                       // fdb/255
                    int db = ((((dv) & 0xFF) * fb) + 127) / 255; // * fdb/255

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    dstix++;
                }
            }
        }
    }
}
