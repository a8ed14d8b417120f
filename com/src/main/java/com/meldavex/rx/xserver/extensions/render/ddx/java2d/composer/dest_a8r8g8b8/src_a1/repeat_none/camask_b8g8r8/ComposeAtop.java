package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Composes a 1-bit source through a per-channel mask onto a 32-bit destination. The mask's low
 * byte weights destination red (bits 16-23), and mask bits 16-23 weight destination blue (low
 * byte).
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ComposeAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride(); //Width in pixels = physical stride.

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source packs one pixel per bit into 32-bit words, so a stride of 3 words means 96
        // pixels per row.
        int srcStride = srcBuffer.getStorageStride() << 5; //Convert from storage stride unit (32 px) to pixels.

        //Mask isn't bound to backed drawable memory of any entity, so it should follow the canonical buffered image format.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask must be int-backed with one int per pixel and no row padding, otherwise the
        // cast above fails or rows misalign. BufferedImage.getData() copies the whole raster on
        // each call, and the loop only reads that copy.
        int maskStride = maskImage.getWidth();

        //Ensure we have a valid dst clip
        if (dstClipOnSurface == null) {
            // With no clip, every pixel of the destination drawable is a candidate.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Normalize the source origin.
        if (srcX < 0) {
            // Both origins move by the same amount, so toDestX stays unchanged and only the first
            // drawn column moves. For example, srcX -3 and dstX 10 become srcX 0 and dstX 13. The
            // mask is indexed from the shifted dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        //Determine surface translation in the source picture.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //Calculate the extents of the source buffer, after applying the translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        //The translation from source to destination x axes.
        int toDestX = dstX - srcX;

        //The translation from source to destination y axes.
        int toDestY = dstY - srcY;



        for (Box box :  dstClipOnSurface) {
            //Normalize bounds to be inside drawable surface.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // After clamping, dx1 is at least dstX and dx2 is at most the translated source right
            // edge. A box outside that range leaves dx1 >= dx2 and draws nothing.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride  + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Source bits are read most significant bit first. Pixel index 33 reads word 1
                // shifted right by 30.
                for (int x = dx1; x < dx2; x++,srcix++,dstix++,maskix++) {
                    //No need to validate the existence of source flag in Picture, as the compositor is bound to a
                    //specific Picture configuration.

                    //Source is in the form of a mono bitmap, where the luminance of a pixel in the source determines
                    //it's transparency.
                    int sv = (srcRawStorage[srcix >> 5] >>> (0x1F - (srcix & 0x1F))) & 0x1;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Fa in Dca + Sca * ((Fa * Sa) + @(Fb * Da)@)
                    int fa = dv >>> 24;

                    //Fb in Dca + Sca * ((Fa * Sa) + @(Fb * Da)@)
                    int fbA = 0xFF - sv * 0xFF;
                    int fbR = 0xFF - sv * (mv & 0xFF);
                    int fbG = 0xFF - sv * ((mv >>> 8) & 0xFF);
                    int fbB = 0xFF - sv * ((mv >>> 16) & 0xFF);

                    // Adding 127 before dividing by 255 rounds to nearest. da equals destination
                    // alpha whether the source bit is set (fbA 0) or clear (fbA 255).
                    int da = ((sv * 0xFF * fa) + ((dv >>> 24) * fbA) + 127) / 0xFF;
                    if (da > 255) { da = 255; }

                    // For example, a set bit, red 200 and a mask byte of 64 give fbR 191, and (200 * 191 +
                    // 127) / 255 = 150.
                    int dr = (((dv >>> 16) & 0xFF) * fbR  + 127) / 0xFF;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF;
                    int db = ((dv & 0xFF) * fbB + 127) / 0xFF;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
