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
 * Conjoint In is defined as
 *          <pre>
 *          Fa = min(1, Ab/Aa)
 *          Fb = 0
 *          Result = Ca * Fa
 *          </pre>
 */

public class ComposeConjointIn implements IComposer {

    /**
     * The mask buffer is cast to DataBufferInt on every compose call, so the image must be
     * int-backed or compose throws ClassCastException. getData() returns a copy of the whole image
     * on each call.
     */
    private final BufferedImage maskImage;

    /**
     * Constructor
     * @param maskImage Mask image backed by an int data buffer
     */
    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Mask: int[]<br/>
     * Source: byte[]<br/>
     * Destination: byte[]
     * @param srcPicture See above
     * @param dstPicture See above
     * @param dstClipOnSurface Clip region on destination surface
     * @param srcX See above
     * @param srcY See above
     * @param dstX See above
     * @param dstY See above
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer(); //Where we want to draw something on it
        // Source and destination must both store one byte per pixel, or these casts throw.
        final byte[] dstRaw = (byte[])dstBuffer.getRawStorage(); //Get raw storage
        final int dstOffset = dstBuffer.getStorageStride(); //Row stride of the buffer
        ISurfaceBuffer srcBuffer = srcDrawable.getBuffer(); //Get the composing source
        final byte[] srcRaw = (byte[]) srcBuffer.getRawStorage();
        final int srcOffset = srcBuffer.getStorageStride();
        //The mask image has its own stride
        final int[] mskRaw = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask holds one int per pixel, so its row stride is the image width.
        final int mskOffset = maskImage.getWidth();
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // A negative source origin is moved to 0 and the destination origin moves by the same
        // amount, so pixels stay paired. For example, srcX -3 with dstX 10 becomes srcX 0 with
        // dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int maxSrcX = srcPicture.getDrawable().getWidth() + surfaceTranslation.x; //The absolute coordinate to X-axis
        final int maxSrcY = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;
        // This is the destination coordinate that lines up with source coordinate 0. With srcX 4
        // and dstX 10 it is 6, so source column 4 lands on column 10.
        final int minDstX = dstX - srcX;
        final int minDstY = dstY - srcY;
        for (final Box nativeClip : dstClipOnSurface) {
            int minX = nativeClip.getX1();
            int minY = nativeClip.getY1();
            int maxX = nativeClip.getX2();
            int maxY = nativeClip.getY2();
            // Narrow the clip box to the area the source covers. If nothing is left, minX >= maxX
            // or minY >= maxY and the loops write nothing.
            if (minX < srcX + minDstX) minX = srcX + minDstX;
            if (minY < srcY + minDstY) minY = srcY + minDstY;
            if (maxX > maxSrcX + minDstX) maxX = maxSrcX + minDstX;
            if (maxY > maxSrcY + minDstY) maxY = maxSrcY + minDstY;
            for (int y = minY; y < maxY; y++) {
                // Source rows are indexed from minDstX/minDstY, destination rows from the surface
                // origin, and mask rows from the shifted dstX/dstY.
                int srcCursor = (y - minDstY) * srcOffset + (minX - minDstX);
                int dstCursor = y * dstOffset + minX;
                int mskCursor = (y - dstY) * mskOffset + (minX - dstX);
                
                for (int x = minX; x < maxX; x++) {
                    byte src = srcRaw[srcCursor];
                    byte dst = dstRaw[dstCursor];
                    int msk = mskRaw[mskCursor];
                    
                    // F is min(1, Ab/Aa) scaled to 0..255; the 0xff masks stop bytes above
                    // 127 from going negative. A zero source alpha gives a zero result for any F.
                    int srcA = src & 0xff;
                    int F = srcA == 0 ? 255 : (255 * (dst & 0xff)/srcA); //To protect signness
                    if (F > 255) F = 255;
                    
                    // Adding 127 before dividing by 255 rounds to nearest: src 255 with F 128
                    // gives 32767/255 = 128.
                    dstRaw[dstCursor] = (byte)((((src & 0xff) * F) + 127)/255);
                    
                    srcCursor++;
                    dstCursor++;
                    mskCursor++;
                    
                }
            }
        }
    }
}
