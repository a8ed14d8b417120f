/*
 * Blends a source whose pixels carry alpha, red, green and blue into a destination that stores
 * blue, green and red. Each of a mask image's red, green and blue bytes weights one channel. The
 * clip, or the whole destination when none is given, is walked box by box. Each box is cut to the
 * area the source covers, then source, destination and mask are read side by side along each row,
 * and the result is written into the destination in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Each compose call reads the mask given here, placed so that its top-left pixel meets the
 * destination point (dstX, dstY).
 */
public class ComposeDisjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // These casts need int-backed surfaces with one packed pixel per element; a stride is the
        // count of elements from one row to the next.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the image, so this array is a fresh snapshot on
        // each call, and the image width serves as the mask row length.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to zero and the destination origin moves by the same
        // amount. For example, srcX -3 with dstX 10 becomes 0 and 13, so toDestX stays 13 while
        // the left clamp below rises from 10 to 13.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        int x1, y1, x2, y2;
        int x,y, srcix, dstix, maskix;
        int sv, dv, mv;
        int dr, dg, db;
        int faR,faG,faB;
        int faDivR, faDivG, faDivB;
        int fbR, fbG,fbB;

        for(Box commonBox : dstClipOnSurface)
        {
            x1 = commonBox.getX1();
            y1 = commonBox.getY1();
            x2 = commonBox.getX2();
            y2 = commonBox.getY2();

            // Each box is cut to the span from the source origin to the source's far edges, mapped
            // into destination coordinates; when they do not overlap, x1 >= x2 or y1 >= y2 and no
            // pixel is touched.
            if(x1 < srcX + toDestX)
            {
                x1 = srcX + toDestX;
            }

            if(y1 < srcY + toDestY)
            {
                y1 = srcY + toDestY;
            }

            if(x2 > srcX2 + toDestX)
            {
                x2 = srcX2 + toDestX;
            }

            if(y2 > srcY2 + toDestY)
            {
                y2 = srcY2 + toDestY;
            }

            for(y = y1; y < y2; y++)
            {
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;
                maskix = ((y - dstY) * maskStride) + ((x1 - dstX));
                
                for(x = x1; x < x2; x++)
                {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    
                    faDivR = (mv >>> 16)&0xff;
                    faDivG = (mv >>> 8)&0xff;
                    faDivB = (mv)&0xff;

                    // Disjoint-xor-ca
                    // Source = min(1, (1-Da)/Sa) with Da = 1, Dest = 1-Sa

                    faR = (faDivR == 0) ? Integer.MAX_VALUE : (0) / faDivR;
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : (0) / faDivG;
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : (0) / faDivB;

                    // The source factor is 0 for any nonzero mask byte, since 0 / m is 0 in
                    // integer division, while a zero byte takes the guard value, which is clamped
                    // here to 255.
                    if(faR > 255)
                    {
                        faR = 255;
                    }

                    if(faG > 255)
                    {
                        faG = 255;
                    }

                    if(faB > 255)
                    {
                        faB = 255;
                    }

                    // 255 * (255 - m) / 255 is exactly 255 - m, m being the mask times the source
                    // alpha, e.g. mask 55 under an opaque source gives 200.
                    fbR = 255 * (255 - (((sv >>> 24) * ((mv >>> 16)&0xff) + 127) / 255)) / 255;
                    fbG = 255 * (255 - (((sv >>> 24) * ((mv >>> 8)&0xff) + 127) / 255)) / 255;
                    fbB = 255 * (255 - (((sv >>> 24) * ((mv)&0xff) + 127) / 255)) / 255;

                    if(fbR > 255)
                    {
                        fbR = 255;
                    }

                    if(fbG > 255)
                    {
                        fbG = 255;
                    }

                    if(fbB > 255)
                    {
                        fbB = 255;
                    }

                    // Example: mask 255 over an opaque source gives faR 0 and fbR 0, so red
                    // becomes (0 + 0 + 127) / 255 = 0.
                    dr = (((((((sv >>> 16)&0xff) * ((mv >>> 16) & 0xff) + 127) / 255)*faR) + (((dv)&0xff)*fbR) + 127) / 255);
                    // With mask 0 both factors are 255, but the source is weighted by the zero
                    // mask, so the destination is kept.
                    if(dr > 255)
                    {
                        dr = 255;
                    }
                    dg = (((((((sv >>> 8)&0xff) * ((mv >>> 8) & 0xff) + 127) / 255)*faG) + (((dv>>>8)&0xff)*fbG) + 127) / 255);
                    if(dg > 255)
                    {
                        dg = 255;
                    }
                    db = (((((((sv)&0xff) * (mv & 0xff) + 127) / 255)*faB) + (((dv >>> 16)&0xff)*fbB) + 127) / 255);
                    if(db > 255)
                    {
                        db = 255;
                    }
                    
                    // Red goes back to the low byte and blue to bits 16-23, and the top byte is
                    // written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    srcix++;
                    maskix++;
                    dstix++;
                }
            }
        }
    }
}
