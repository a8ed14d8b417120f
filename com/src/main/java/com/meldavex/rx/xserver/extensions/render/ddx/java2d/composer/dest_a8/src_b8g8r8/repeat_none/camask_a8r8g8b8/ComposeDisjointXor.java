/*
 * Blends an opaque source into a destination that stores one alpha byte per pixel, using the
 * disjoint XOR factors and only the alpha byte of each int in the mask image. The mask is fixed at
 * construction. compose first resolves the destination's raw byte array and stride, then moves the
 * origin so source coordinates are not negative. Each clip box is then clamped to the source
 * rectangle in destination space, and the pixels inside are read, blended and written back in
 * place. The source's pixel values are never read, only its size and surface translation, and
 * destination bytes outside the clamped boxes keep their value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointXor implements IComposer {
    /**
     * Its width serves as the row stride in ints, so mask row r starts at index r * width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per pixel in surface coordinates, addressed as y * dstStride + x.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The cast throws ClassCastException unless the mask is backed by a DataBufferInt.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is folded into the destination origin: srcX -3 with dstX 10
        // becomes srcX 0 and dstX 13, so the first 3 columns are skipped.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Source extents, used to clip each destination box; mask rows are indexed relative to dstX/dstY.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;

        // srcX + toDestX equals dstX, so each box is clamped to [dstX, srcX2 + toDestX); with dstX
        // 10, srcX 0, source width 20 and zero translation, box 0..50 shrinks to 10..30.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        int faA, faDivA, fbA, fbDiv;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box that lies wholly outside the source range ends with dx1 >= dx2 or dy1 >= dy2,
            // so its loops run zero times.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    faDivA = mv >>> 24&0xFF;
                    // Mask alpha 0 would divide by zero, so faA goes through MAX_VALUE and is
                    // clamped to 255, which then adds nothing because it is multiplied by alpha 0.
                    // With dv 100 and mask alpha 200, faA = 39525/200 = 197.
                    faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF))) / (faDivA);
                    if (faA > 255) {
                        faA = 255;
                    }
                    fbDiv = dv & 0xFF;
                    // A zero destination takes the same guard. With dv 100 and mask alpha 200, fbA
                    // = 14025/100 = 140.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv >>> 24))) / fbDiv;
                    if (fbA > 255) {
                        fbA = 255;
                    }
                    // The +127 rounds to nearest, so the example gives (39400 + 14000 + 127)/255 =
                    // 209.
                    int da = ((mv >>> 24) * faA + (dv & 0xFF) * fbA + 127) / 255;

                    if (da > 255) {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
    
}
