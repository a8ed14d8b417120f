/*
 * Combines source and destination RGB per pixel within the clip area that the source covers. A
 * source alpha of zero adds both channels together, capped at 255. Any other alpha drops the
 * source color and scales the destination by 255 minus that alpha. Results are written straight
 * into the destination's int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointXor implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //composite the two pictures

        IDDXDrawable ddxSurfaceDestination = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable ddxSurfaceSource = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer bufferDestinaton = ddxSurfaceDestination.getBuffer();
        int[] dstPixels = (int[]) bufferDestinaton.getRawStorage();
        int dstStride = bufferDestinaton.getStorageStride();

        ISurfaceBuffer bufferSource = ddxSurfaceSource.getBuffer();
        int[] srcPixels = (int[]) bufferSource.getRawStorage();
        int srcStride = bufferSource.getStorageStride();

        if (dstClipOnSurface == null) {
            //set the clip rectangle to the entire surface size
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+p.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+p.y;

        // Adding toDestX or toDestY to a source coordinate gives the destination coordinate; after
        // the origin shift above, srcX + toDestX equals dstX.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box b : dstClipOnSurface) {
            int dx1 = b.getX1();
            int dy1 = b.getY1();

            int dx2 = b.getX2();
            int dy2 = b.getY2();

            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            // The box end is lowered to the source's right and bottom limits in destination
            // coordinates; if nothing is left, the loops run zero times.
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1 ; y < dy2 ; y++) {
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int px;
                for (int x=dx1 ; x < dx2 ; x++) {
                    int srcPx = srcPixels[srcix];
                    int dstPx = dstPixels[dstix];

                    //calculate FA
                    int FA, FB;
                    FA = (srcPx >>> 24);
                    // Alpha 0 gives Integer.MAX_VALUE, which is clamped to 255; any other alpha
                    // gives 0 / alpha, which is 0.
                    FA = (FA == 0)?(Integer.MAX_VALUE) : (0 / FA);
                    if (FA > 255) FA = 255;

                    //calculate FB
                    FB = 255 * (255 - (srcPx >>> 24)) / 255;
                    if (FB > 255) FB = 255;

                    //combine
                    int R, G, B;
                    // With alpha 0, FA and FB are both 255, so the channel is source plus
                    // destination: 100 and 200 give 300, capped to 255. With alpha 255, both
                    // factors are 0 and black is written.
                    R = ((((srcPx >>> 16) & 0xFF ) * FA) + (((dstPx >>> 16) & 0xFF ) * FB) + 255 / 2) / 255;
                    if (R > 255) R = 255;
                    G = ((((srcPx >>> 8) & 0xFF ) * FA) + (((dstPx >>> 8) & 0xFF ) * FB) + 255 / 2) / 255;
                    if (G > 255) G = 255;
                    B = (((srcPx & 0xFF ) * FA) + ((dstPx & 0xFF ) * FB) + 255 / 2) / 255;
                    if (B > 255) B = 255;

                    // The top byte of the stored pixel is zero.
                    px = (R << 16) | (G << 8) | (B);
                    dstPixels[dstix] = px;

                    srcix++;
                    dstix++;
                }
            }
        }


    }
}
