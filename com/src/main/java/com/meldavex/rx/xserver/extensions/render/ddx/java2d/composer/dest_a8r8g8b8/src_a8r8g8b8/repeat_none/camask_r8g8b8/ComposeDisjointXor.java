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
 * Component-alpha DisjointXor: per channel, with source alpha times the mask channel as the source
 * alpha, the source (weighted by the mask) is scaled by min(1, (1 - dest alpha) / source alpha) and
 * the destination by min(1, (1 - source alpha) / dest alpha).
 */
public class ComposeDisjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Optimization for loop.
        // If srcX or srcY is negative, we will merely translate our drawing position to
        // keep srcX and srcY positive.
        // Since repeat_none sources render transparent pixels at x<0, we paint starting at x0 to minimize src region check.
        if( srcX < 0 ){
            // toDestX is unchanged because dstX moves with srcX. Only the lower clip limit shifts.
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

            // Clamps the box to the source extents mapped into destination space. An empty result
            // runs no iterations.
            if( dx1 < srcX+toDestX ) dx1 = srcX+toDestX;
            if( dy1 < srcY+toDestY ) dy1 = srcY+toDestY;
            if( dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if( dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for(int y = dy1; y < dy2; y++){
                // The source index is the destination position minus toDestX and toDestY, in
                // source stride units.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for(int x = dx1; x < dx2; x++,srcix++,dstix++,maskix++){
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha divisor is 255 times the source alpha.
                    int faDivA = 0xFF*(sv>>>24);
                    int faDivR = (sv>>>24)*((mv>>>16)&0xFF);
                    int faDivG = (sv>>>24)*((mv>>>8)&0xFF);
                    int faDivB = (sv>>>24)*((mv)&0xFF);
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 65025*(255-(dv>>>24))/faDivA;
                    // A zero divisor gives MAX_VALUE, which is clamped to 255. Example: dest alpha
                    // 128 with source alpha 255 and mask red 200 gives 65025*127/51000 = 161.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025*(255-(dv>>>24))/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025*(255-(dv>>>24))/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025*(255-(dv>>>24))/faDivB;
                    if( faA > 255){ faA = 255; }
                    if( faR > 255){ faR = 255; }
                    if( faG > 255){ faG = 255; }
                    if( faB > 255){ faB = 255; }

                    // Same destination factor as the other disjoint composers. Zero destination
                    // alpha yields 255 for every channel after clamping, which also keeps the
                    // multiplies below within int range.
                    int fbDiv = dv>>>24;

                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255*(255-(sv>>>24))/fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv>>>16)&0xFF))/fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv>>>8)&0xFF))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv)&0xFF))/fbDiv;
                    if( fbA > 255){ fbA = 255; }
                    if( fbR > 255){ fbR = 255; }
                    if( fbG > 255){ fbG = 255; }
                    if( fbB > 255){ fbB = 255; }

                    int da = ((sv>>>24)    *faA + (dv>>>24)    *fbA + 127)/255;
                    if( da > 255){ da = 255; } // overkill... but keeping it for posterity
                    // Each colour channel is a sum of two products of up to 255*255. With source
                    // alpha 0 and dest alpha 0, both factors are 255 and red can reach 510, so the
                    // clamp is needed.
                    int dr = (((((sv>>>16)&0xFF)*((mv>>>16)&0xFF)+127)/255)*faR + ((dv>>>16)&0xFF)*fbR + 127)/255;
                    if( dr > 255){ dr = 255; }
                    int dg = (((((sv>>>8)&0xFF)*((mv>>>8)&0xFF)+127)/255) *faG + ((dv>>>8)&0xFF) *fbG + 127)/255;
                    if( dg > 255){ dg = 255; }
                    int db = ((((sv&0xFF)*(mv&0xFF)+127)/255)       *faB + ((dv)&0xFF)     *fbB + 127)/255;
                    if( db > 255){ db = 255; }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
