/*
 * Combines a 1-bit source into an 8-bit alpha destination with a saturating add. The source term
 * is scaled by the room left above the destination value, so a set bit fills the pixel up to 255
 * and a clear bit leaves it unchanged. compose reads both buffers from the pictures' surfaces and
 * pairs the origins. It restricts each destination clip box to the source extent in destination
 * space and rewrites the destination bytes in place. The constructor's mask image is read at the
 * matching offset for every pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeSaturate implements IComposer{
    /**
     * The image is accessed through its raster's int data buffer; its width gives the mask stride.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        // This is the destination row length in bytes, since the raw storage is a byte array.
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This is the source stride in bits: ints per row times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        /* WARN: Possible IOOBE exceptions here (for example if mask-image is smaller than src-image) */
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            /* Without a clip, compose over the whole destination drawable. */
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Pairs the origins when srcX is negative, shifting dstX right by the same amount.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are exclusive ends; a 10-wide source with translation 0 lets source
        // columns 0 to 9 be read.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX to a source x yields its destination x.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip boxes arrive in destination coordinates; these four checks intersect each box
            // with the source rectangle moved by toDestX and toDestY.
            if(dx1 < srcX + toDestX){
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY){
                dy1 = srcY + toDestY;
            }
            if(dx2 > srcX2 + toDestX){
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY){
                dy2 = srcY2 + toDestY;
            }

            for(int y=dy1; y<dy2; y++){
                // This is the bit offset of the row's first pixel, e.g. source row 1, column 3
                // with srcStride 64 gives 67.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                // This is the byte offset of the row's first destination pixel.
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for(int x=dx1; x<dx2; x++){
                    /* Source is 1 bit per pixel, packed MSB first into ints */
                    int srcValue = (srcRawStorage[srcix >> 5] >>> (31-(srcix & 0x1F))) & 0x01;
                    byte dstValue = dstRawStorage[dstix];

                    int maskValue = maskRawStorage[maskix];

                    /* Saturate: F^src = min(1, (1 - dA) / sA), F^dst = 1 */
                    int faDivA = 255;
                    // 255 * (255 - dA) / 255 is exactly 255 - dA, so the room left is 0 to 255 and
                    // the clamp below never fires; dA 100 gives 155.
                    int srcFactor = 255 * (255 - (dstValue&0xFF)) / 255;
                    if(srcFactor > 255){
                        /* Saturation: */
                        srcFactor = 255;
                    }
                    // The destination always keeps its full value; only the source term is
                    // limited.
                    int dstFactor = 255;
                    // A set bit over dA 100 gives (255 * 155 + 100 * 255 + 127) / 255 = 65152 /
                    // 255 = 255; a clear bit gives back dA.
                    int result = (srcValue * 255 * srcFactor + (dstValue&0xFF) * dstFactor + 127) / 255;

                    /* Saturation applies because dest is depth 8 */
                    if(result > 255){
                        /* Saturation: */
                        result = 255;
                    }

                    /* Store Results: */
                    dstRawStorage[dstix] = (byte) result;

                    // The source bit, destination byte and mask int advance together.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
