/*
 * Masks an 8-bit alpha destination by a one-bit source, leaving each destination byte as it is
 * where the source bit is 1 and clearing it where the bit is 0, across every box of the
 * destination clip. compose clamps each box to the source rectangle in destination space and steps
 * a source bit index and a destination byte index along each row. Only the destination fraction fb
 * enters the sum.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointInReverse implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Native Format: A8
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner    = srcPicture.getDrawable().getDDXDrawable();
        
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage         = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride                = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage      = (int[]) srcBuffer.getRawStorage();
        // The stride is multiplied by 32 because srcix counts bits; srcix >> 5 selects the int and
        // srcix & 0x1f the bit within it.
        final int srcStride            = srcBuffer.getStorageStride() << 5;  // Stride in bits
        
        if ( (dstClipOnSurface == null) ) {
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
        
        
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            if (dx1 < ( srcX + toDestX )) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < ( srcY + toDestY )) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > ( srcX2 + toDestX )) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > ( srcY2 + toDestY )) {
                dy2 = srcY2 + toDestY;
            }
            
            for (int y = dy1; y < dy2; ++y) {

                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                
                for (int x = dx1; x < dx2; ++x) {

                    // Bit offset 0 within an int is its most significant bit, hence the shift by
                    // 31 minus the offset.
                    final int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1);
                    final byte dv = dstRawStorage[dstix];
                    
                    // dv = 0 takes the sentinel and ends at 255; otherwise sv = 1 gives 65025 /
                    // dv, which is at least 255, and sv = 0 gives 0.
                    int fb = ((dv & 0xFF) == 0) ? Integer.MAX_VALUE : (255 * (sv * 255) / (dv & 0xFF));
                    fb = (fb > 255) ? 255 : fb;
                    
                    // The + 127 rounds to nearest: dv = 100 with fb = 255 gives 25627 / 255 = 100,
                    // and fb = 0 gives 0.
                    int da = (((dv & 0xFF) * fb) + 127) / 255;
                    
                    // da never exceeds 255 here, so the byte cast loses nothing; values above 127
                    // read back correctly through & 0xFF.
                    dstRawStorage[dstix] = (byte) da;
                    
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }

}
