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

@SuppressWarnings({"UnusedDeclaration"})
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    // Each int in the mask carries three 8-bit weights. compose reads them in place of a single
    // alpha.
    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // Packed 1-bit source: a stride of 4 words means 128 pixels per row.
        int srcStride = srcBuffer.getStorageStride() << 5; //Convert from storage stride unit (32 px) to pixels.

        //Mask isn't bound to backed drawable memory of any entity, so it should follow the canonical buffered image format.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //Ensure we have a valid dst clip
        if (dstClipOnSurface == null) {
            // A null clip means the whole destination drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Normalize the source origin.
        if (srcX < 0) {
            // toDestX is unaffected because both origins shift together. For example, srcX -2 and
            // dstX 5 give dstX 7 and srcX 0, and drawing starts at column 7.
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

            // The lower bound is always dstX after normalization. The upper bound is the
            // translated source extent, and any box beyond it collapses to an empty range.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride  + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // The source bit for pixel index 40 sits in word 1, shifted right by 23.
                for (int x = dx1; x < dx2; x++,srcix++,dstix++,maskix++) {
                    //No need to validate the existence of source flag in Picture, as the compositor is bound to a
                    //specific Picture configuration.

                    //Source is in the form of a mono bitmap, where the luminance of a pixel in the source determines
                    //it's transparency.
                    int sv = (srcRawStorage[srcix >> 5] >>> (0x1F - (srcix & 0x1F))) & 0x1;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Fa in Dca + Sca * ((Fa * Sa) + @(Fb * Da)@), where 1 <= Fa <= Min[1/Sa, 1/Da].
                    //1/x == (255*255)/x/255
                    int faDivA = 0xFF;
                    int faDivR = (mv & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);

                    // Dividing by 255 leaves faA equal to destination alpha, for example 128 * 255
                    // / 255 = 128.
                    int faA = (0xFF * (dv >>> 24)) / faDivA;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivB;
                    if (faA > 255) {faA = 255; }
                    if (faR > 255) {faR = 255; }
                    if (faG > 255) {faG = 255; }
                    if (faB > 255) {faB = 255; }

                    //Fb in Dca + Sca * ((Fa * Sa) + @(Fb * Da)@), where 0 <= Fb <= Min[1/(Sa * Da), 1/Da]

                    //Since (Fb * Da) needs to yield a value <= 1, so
                    //1. if Da == 0, Fb can be anything, but is limited to 8 bits.
                    //1. if Da > 0, Fb = 1/Da, which is probably out of bounds, can be expressed as (0xFF * 0XFF)/Da/0xFF
                    //of 0xFF - Fa is applied in application.
                    int fbDiv = dv >>> 24;
                    // A destination alpha of 0 selects MAX_VALUE, which the next step turns into
                    // 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * 0xFF * sv) / fbDiv;
                    // For example, with sv 1, Da 200 and mask red 100, 25500 / 200 = 127 and fbR becomes
                    // 128. With Da 100 and mask red 200 the quotient is 510, so fbR becomes 0 and
                    // red is cleared.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * sv * (mv & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * sv * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * sv * ((mv >>> 16) & 0xFF)) / fbDiv;
                    // With sv 1 fbA ends up 0: 65025 / Da exceeds 255 for every Da below 255, and at
                    // Da 255 it gives 255 - 255. With sv 0 fbA is 255 (0 for Da 0).
                    fbA = fbA > 255 ? 0 : 0xFF - fbA;
                    fbR = fbR > 255 ? 0 : 0xFF - fbR;
                    fbG = fbG > 255 ? 0 : 0xFF - fbG;
                    fbB = fbB > 255 ? 0 : 0xFF - fbB;


                    //Sca is the Composite (pre-blended) source int.
                    //Dca is the pre-composite destination int

                    //The source channels are premultiplied.
                    int da = ((sv * 0xFF * faA) + ((dv >>> 24) * fbA) + 127) / 0xFF;

                    if (da > 255) { da = 255; }

                    // With fbR 128, red 200 becomes (25600 + 127) / 255 = 100.
                    int dr = (((dv >>> 16) & 0xFF) * fbR   + 127) / 0xFF; //PA
                    int dg = (((dv >>> 8) & 0xFF) * fbG    + 127) / 0xFF; //PA
                    int db = ((dv & 0xFF) * fbB            + 127) / 0xFF; //PA

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }


    }
}
