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
 * Component-alpha DisjointOutReverse: each destination channel is scaled by min(1, (1 - source
 * alpha * mask channel) / dest alpha). Only the source alpha is read; the source extents bound the
 * area.
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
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
        // Mask pixels are packed ints, row-major, with stride equal to the image width. Mask (0,0)
        // lines up with destination (dstX, dstY).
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
            // Moving dstX by the same amount keeps toDestX unchanged: srcX -3 with dstX 10 becomes
            // srcX 0 with dstX 13, and toDestX is 13 either way. Only the lower clip limit moves.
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

            // Clamps the box to the source extents mapped into destination space. A box wholly
            // outside ends with dx1 >= dx2 or dy1 >= dy2, so its loops do not run.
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
                    int fbDiv = dv>>>24;

                    // Zero destination alpha gives MAX_VALUE, which is clamped to 255 below, so
                    // the channel is kept. Clamping before the multiply keeps the products within
                    // int range. The alpha factor takes the source alpha alone. Example: dest alpha
                    // 128 with source alpha 255 and mask red 64 gives 255*191/128 = 380, clamped
                    // to 255.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255*(255-(sv>>>24))/fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv>>>16)&0xFF))/fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv>>>8)&0xFF))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv)&0xFF))/fbDiv;
                    if( fbA > 255){ fbA = 255; }
                    if( fbR > 255){ fbR = 255; }
                    if( fbG > 255){ fbG = 255; }
                    if( fbB > 255){ fbB = 255; }

                    // Adding 127 before dividing by 255 rounds to nearest: red 200 with factor 128
                    // gives 25727/255 = 100.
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
