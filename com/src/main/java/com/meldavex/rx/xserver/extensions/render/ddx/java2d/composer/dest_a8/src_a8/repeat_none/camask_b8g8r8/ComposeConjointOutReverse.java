package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_b8g8r8;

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
 * Conjoint Out Reverse is defined as
 *          <pre>
 *          Fa = 0
 *          Fb = max(1 - Aa/Ab, 0)
 *          Result = Cb * Fb
 *          </pre>
 */

public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask must be int-backed, because it is cast to DataBufferInt on every compose call.
     */
    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Mask: int[]<br/>
     * Destination: byte[]
     * @param srcPicture Its alpha and bounds are used
     * @param dstPicture See above
     * @param dstClipOnSurface Clip region on destination surface
     * @param srcX Used for clipping and source alignment
     * @param srcY Used for clipping and source alignment
     * @param dstX See above
     * @param dstY See above
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer(); //Where we want to draw something on it
        final byte[] dstRaw = (byte[])dstBuffer.getRawStorage(); //Get raw storage
        final int dstOffset = dstBuffer.getStorageStride(); //Row stride of the buffer
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRaw = (byte[])srcBuffer.getRawStorage(); //Source alpha values
        final int srcOffset = srcBuffer.getStorageStride();
        //The mask image has its own stride
        final int[] mskRaw = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int mskOffset = maskImage.getWidth();
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // A clamped negative source origin shifts the destination origin by the same amount so the
        // clip stays aligned.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // The source size and translation bound the area written; source pixels give Aa.
        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int maxSrcX = srcPicture.getDrawable().getWidth() + surfaceTranslation.x; //The absolute coordinate to X-axis
        final int maxSrcY = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;
        final int minDstX = dstX - srcX;
        final int minDstY = dstY - srcY;
        for (final Box nativeClip : dstClipOnSurface) {
            int minX = nativeClip.getX1();
            int minY = nativeClip.getY1();
            int maxX = nativeClip.getX2();
            int maxY = nativeClip.getY2();
            // Clip each box to the destination area under the source; an empty box skips the
            // loops.
            if (minX < srcX + minDstX) minX = srcX + minDstX;
            if (minY < srcY + minDstY) minY = srcY + minDstY;
            if (maxX > maxSrcX + minDstX) maxX = maxSrcX + minDstX;
            if (maxY > maxSrcY + minDstY) maxY = maxSrcY + minDstY;
            for (int y = minY; y < maxY; y++) {
                
                int dstCursor = y * dstOffset + minX;
                // The mask index is relative to the shifted dstX/dstY, while the destination index
                // is absolute.
                int mskCursor = (y - dstY) * mskOffset + (minX - dstX);
                int srcCursor = (y - minDstY) * srcOffset + (minX - minDstX);
                
                for (int x = minX; x < maxX; x++) {
                    byte dst = dstRaw[dstCursor];
                    int msk = mskRaw[mskCursor];
                    
                    int F = dst & 0xff;
                    // Integer.MAX_VALUE is above 255, so the step below turns it into 0.
                    if (F == 0) F = Integer.MAX_VALUE; //To prevent dividing by 0
                    else
                        F = (255 * (srcRaw[srcCursor] & 0xff))/F;
                    
                    // Quotients above 255 give 0: src 255 with dst 200 gives 65025/200 = 325, so F
                    // is 0. src 255 with dst 255 gives exactly 255, so F is 0 as well.
                    if (F > 255) F = 0; else F = 255 - F;
                    
                    // With F at 0 the written value is 127/255 = 0.
                    dstRaw[dstCursor] = (byte)((((dst & 0xff) * F) + 127)/255);
                    
                    dstCursor++;
                    mskCursor++;
                    srcCursor++;
                    
                }
            }
        }
    }
}
