package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Component-alpha InReverse: each destination channel is multiplied by the source alpha times the
 * matching mask channel. Only the source alpha is read; the source extents bound the area.
 */
public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // Mask pixels are packed ints with stride equal to the image width. Mask (0,0) lines up
        // with destination (dstX, dstY).
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole destination drawable is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Optimization for loop.
        // If srcX or srcY is negative, we will merely translate our drawing position to
        // keep srcX and srcY positive.
        // Since repeat_none sources render transparent pixels at x<0, we paint starting at x0 to minimize src region check.
        if( srcX < 0 ){
            // dstX moves with srcX, so toDestX stays the same and only the lower clip limit
            // shifts.
            dstX -= srcX;
            srcX = 0;
        }
        if( srcY < 0 ){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        // Clip regions reference the drawable's coordinates.
        // Source x mapping is shifted by dstX-srcX
        // Source y mapping is shifted by dstY-srcY
        // Therefore clip levels have to be modified to handle disparity within indexing of dst and src.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Keeps composition within the source extents. A box outside them ends up empty and is
            // skipped.
            if( dx1 < srcX+toDestX ) dx1 = srcX+toDestX;
            if( dy1 < srcY+toDestY ) dy1 = srcY+toDestY;
            if( dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if( dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for(int y = dy1; y < dy2; y++){
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for(int x = dx1; x < dx2; x++,dstix++,maskix++){
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sv = srcRawStorage[srcix];

                    // Destination alpha is scaled by the source alpha alone.
                    int fbA = sv>>>24; // masks are intended to be ARGB with a=255.
                    int fbR = ((sv>>>24)*((mv>>>16)&0xFF) + 127)/255;
                    int fbG = ((sv>>>24)*((mv>>>8)&0xFF) + 127)/255;
                    int fbB = ((sv>>>24)*((mv)&0xFF) + 127)/255;

                    // Rounds to nearest: dest red 200 with factor 128 gives (25600+127)/255 =
                    // 100. No clamp is needed since each product is at most 255*255.
                    int da = ((dv>>>24)    *fbA + 127)/255;
                    int dr = (((dv>>>16)&0xFF)*fbR + 127)/255;
                    int dg = (((dv>>>8)&0xFF) *fbG + 127)/255;
                    int db = ((dv&0xFF)       *fbB + 127)/255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                }
            }
        }
    }
}
