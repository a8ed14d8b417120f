/*
 * Blends an r8g8b8 source picture into a b8g8r8 destination in place, using factors taken per
 * colour channel from the matching mask channel, so that source shows only where the mask channel
 * is zero. The constructor fixes the mask. Each compose call reads the raw int arrays of both
 * drawables' buffers and trims each box of the destination clip, or the full destination extent
 * when none is given, to the area the source covers. It then writes each result straight back into
 * the destination array. Mask pixel (0,0) lines up with destination point dstX, dstY and source
 * point srcX, srcY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * DISJOINT ATOP REVERSE composition in Java. Loop pixels as raw data and compose
 * where source pixels are reachable via mask
 */
public class ComposeDisjointAtopReverse implements IComposer {
    
    /**
     * Mask read as packed ints, one weight per colour channel per pixel; its width is taken as the
     * row stride below.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int [])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // With no clip given, the full destination drawable extent is walked.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is folded into the destination: srcY = -1, dstY = 3 becomes
        // srcY = 0, dstY = 4, and the mask origin shifts with it.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        // The source limits include the surface translation, and tox, toy add to a source
        // coordinate to give the destination one.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcWidth = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcHeight = srcPicture.getDrawable().getHeight() + translation.y;
        final int tox = dstX - srcX;
        final int toy = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();
            // Boxes are cut to [dstX, srcWidth + tox) by [dstY, srcHeight + toy). For example,
            // srcY = 0, dstY = 5 and srcHeight = 20 leave rows 5 to 24. An empty box skips the
            // loops.
            if(x1 < (srcX + tox)) x1 = srcX + tox;
            if(y1 < (srcY + toy)) y1 = srcY + toy;
            if(x2 > (srcWidth + tox)) x2 = srcWidth + tox;
            if(y2 > (srcHeight + toy)) y2 = srcHeight + toy;
            for(int y = y1; y < y2; ++y)
            {
                int srcix = (y-toy) * srcStride + (x1-tox);
                int dstix = y * dstStride + x1;
                // The mask is indexed from the destination origin, so x = dstX, y = dstY reads
                // mask int 0.
                int maskix = (y-dstY) * maskStride + (x1-dstX);
                for(int x = x1; x < x2; ++x, ++srcix, ++dstix, ++maskix){
                    
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //  RGB
                    int  faDivR = (mv >>> 16) & 0xFF;
                    int  faDivG = (mv >>> 8) & 0xFF;
                    int  faDivB = mv & 0xFF;
                    // 0 / m is 0 for any non-zero m. Only m = 0 reaches MAX_VALUE, which the cap
                    // below turns into 255. So fa is 255 where the mask channel is 0 and 0
                    // everywhere else.
                    int  faR = faDivR == 0 ? Integer.MAX_VALUE : ((0) / faDivR);
                    int  faG = faDivG == 0 ? Integer.MAX_VALUE : ((0) / faDivG);
                    int  faB = faDivB == 0 ? Integer.MAX_VALUE : ((0) / faDivB);
                    if(faR > 0xFF) faR = 0xFF;
                    if(faG > 0xFF) faG = 0xFF;
                    if(faB > 0xFF) faB = 0xFF;
                    
                    int  fbDivR = 0xFF;
                    // fb starts as exactly 255 - m, and the flip below turns it back, so fb ends
                    // equal to m. For example, m = 100 gives 155, then 255 - 155 = 100.
                    int  fbR = ((fbDivR - ((mv >>> 16) & 0xFF))*(0xFF)) / fbDivR;
                    int  fbDivG = 0xFF;
                    int  fbG = ((fbDivG - ((mv >>> 8) & 0xFF))*(0xFF)) / fbDivG;
                    int  fbDivB = 0xFF;
                    int  fbB = ((fbDivB - (mv & 0xFF))*(0xFF)) / fbDivB;
                    fbR = fbR > 0xFF ? 0 : (0xFF - fbR);
                    fbG = fbG > 0xFF ? 0 : (0xFF - fbG);
                    fbB = fbB > 0xFF ? 0 : (0xFF - fbB);
                    
                    
                    // For m = 0 the result is (255 * s + 127) / 255 = s; for m = 255 it is d; for
                    // m = 100 it is (100 * d + 127) / 255, a scaled destination with no source.
                    // Source red bits 16-23 map to destination bits 0-7.
                    int dr = ( ( ( (sv >>> 16)  & 0xFF )* faR )+ (  (dv & 0xFF) * fbR)+ 0x7F) / 0xFF;
                    if(dr > 0xFF) dr = 0xFF;
                    
                    int dg = ( ( ( (sv >>> 8)  & 0xFF )* faG) +( ((dv >>> 8) & 0xFF) * fbG)+ 0x7F) / 0xFF;
                    if(dg > 0xFF) dg = 0xFF;
                    
                    int db = ( ( ( sv  & 0xFF )* faB)+(  ((dv >>> 16) & 0xFF) * fbB) + 0x7F) / 0xFF;
                    if(db > 0xFF) db = 0xFF;
                    
                    // Repacked in b8g8r8 order with the top byte zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
