/*
 * Blends source pixels into a packed-int RGB destination surface through a per-channel mask image,
 * writing the results in place. Compose normalises a negative source origin, maps source to
 * destination coordinates with one offset, trims each clip box to the source, and walks it row by
 * row with three indices in step. For each channel, a source factor taken from the mask and a
 * destination factor built from source alpha and mask weight the rounded, clamped sum.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composites an ARGB source onto a 24-bit RGB surface through a per-channel mask. The source alpha
 * scales the destination factor, and the written pixel has a zero top byte.
 */
public class ComposeConjointXor implements IComposer {

    /**
     * Mask whose R, G and B bytes weight each channel; its pixel (0,0) sits at destination (dstX,
     * dstY) after the origin adjustment.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * After the origin fix, destination (x, y) reads source (x - toDestX, y - toDestY); only
     * pixels inside both the clip and that source extent are written.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires int-array storage on both surfaces, otherwise it throws
        // ClassCastException.
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // getData hands back a copy of the mask raster, which is only read; mask rows are assumed
        // to be width ints apart.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Clamps a negative source origin to 0 and moves the destination with it: srcY -2 with
        // dstY 5 becomes 0 and 7.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Exclusive source limits: drawable width and height plus the returned translation.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;



        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Keeps the box inside the source area mapped into destination space; an empty result
            // skips the row loops.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                // The mask index counts from (dstX, dstY), not from the source.
                int maskix = (y - dstY) * maskStride + dx1 - dstX;

                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivR = (mv >>> 16) & 0xff;
                    final int faDivG = (mv >>> 8) & 0xff;
                    final int faDivB = mv & 0xff;

                    // Mask 200 gives 65025 / 200 = 325, which is over 255, so the factor is 0;
                    // mask 255 gives 255, so 255 - 255 = 0; mask 0 gives MAX_VALUE, then 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivB;

                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    int fbDiv = 0xff;
                    // fbDiv cancels out, leaving the source alpha times m, over 255. The next step
                    // turns this into 255 minus that, so an opaque source with a mask of 64 gives a
                    // destination weight of 191.
                    int fbR = fbDiv * ((sv >>> 24) * ((mv >>> 16) & 0xff) / 0xff) / fbDiv;
                    int fbG = fbDiv * ((sv >>> 24) * ((mv >>> 8) & 0xff) / 0xff) / fbDiv;
                    int fbB = fbDiv * ((sv >>> 24) * (mv & 0xff) / 0xff) / fbDiv;

                    // Because a*m/255 is at most 255, the weight stays in 0..255; a fully
                    // transparent source keeps the destination at weight 255.
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    //docomposing
                    int dr = ((sv >>> 16) & 0xff) * faR + ((dv >>> 16) & 0xff) * fbR + 0xff / 2;
                    // Adding 127 rounds to nearest: destination 200 with weight 191 and source
                    // factor 0 gives (38200 + 127) / 255 = 150.
                    dr /= 0xff;
                    dr = dr > 0xff ? 0xff : dr;

                    int dg = ((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 0xff / 2;
                    dg /= 0xff;
                    dg = dg > 0xff ? 0xff : dg;

                    int db = (sv & 0xff) * faB + ((dv) & 0xff) * fbB + 0xff / 2;
                    db /= 0xff;
                    db = db > 0xff ? 0xff : db;

                    //compose final value
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // Rows are contiguous in source, destination and mask alike, so each index
                    // steps by one.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }

        }
    }
}
