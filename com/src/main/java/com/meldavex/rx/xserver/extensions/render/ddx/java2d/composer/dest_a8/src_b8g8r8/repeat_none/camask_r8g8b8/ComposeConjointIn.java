/*
 * Rewrites each byte of an 8-bit-per-pixel destination surface inside the clip region, limited to
 * where the source drawable lands at the destination offset. compose looks up the destination
 * buffer and row stride, substitutes the drawable extents for a null clip, and moves negative
 * source offsets onto the destination. It then scans each clip box row by row, stepping a mask
 * index alongside the destination index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());

        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        // For example, srcY=-2, dstY=5 becomes srcY=0, dstY=7, skipping the rows that lie above
        // the source.
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The right and bottom source bounds include the source's surface translation; the clamps
        // below add toDestX and toDestY to map them into destination space.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if(dx1 < srcX+toDestX)
                dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY)
                dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX)
                dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY)
                dy2 = srcY2+toDestY;

            for(int y = dy1; y < dy2; y++) {
                // This is the row start, one byte per pixel.
                int dstix = y*dstStride+dx1;
                // This is the offset into the mask from the adjusted dstX, dstY.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // 255*dv/255 is dv, so Fa is dv and always within 0..255; for example, dv=90
                    // gives 22950/255 = 90.
                    int Fa = (Math.min(255,(255*(dv&0xff))/255));

                    // No clamp is needed here because Fa never exceeds 255.
                    int da = Fa;
                    dstRawStorage[dstix] = (byte)(da);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
