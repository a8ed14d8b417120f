package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

/*
    @todo this code should be generics that operate on data buffers etc., then the painter handler just retrieves them from
          objects and constructs the generics. This handles the logistics of drawing on surfaces etc.
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Component-alpha mask: the alpha, red, green and blue bytes of each mask pixel weight their
     * own channel. Mask pixel (0,0) lines up with the destination origin after the negative-source
     * adjustment below.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage aMaskImage) {
        maskImage = aMaskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region clip, int aSrcX, int aSrcY, int dstX, int dstY) {
        // Grab data from destination
        IDDXDrawable destDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable localSourceDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer destBuffer = destDrawable.getBuffer();
        int[] dstData = (int[])destBuffer.getRawStorage();
        int dstRowStride = destBuffer.getStorageStride();

        ISurfaceBuffer sourceBuffer = localSourceDrawable.getBuffer();
        int[] srcData = (int[])sourceBuffer.getRawStorage();
        int srcRowStride = sourceBuffer.getStorageStride();

        // The raster must be backed by a DataBufferInt or this cast throws. Rows are indexed by
        // image width, so each mask row must hold exactly width ints.
        int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskRowStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (clip == null) clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Clip coordinates and translate
        if (aSrcX < 0) { dstX -= aSrcX; aSrcX = 0; }
        // A negative source origin moves the destination origin by the same amount, so dstX-aSrcX
        // is unchanged. For example, aSrcX=-3 and dstX=10 become 0 and 13, and the translation
        // stays 13.
        if (aSrcY < 0) { dstY -= aSrcY; aSrcY = 0; }

        /*
            Important here to remember that the 'source X,Y' can be specified as a position in the
            source clip, but further to that, the 'source X,Y' for surface positions is dependent on the clip
            co-ordinates. This translation is removed by working out the transformed lower right corner of the
            source and computing 'relative' X1,Y1,X2,Y2 from that.
         */
        Point sourcePaintersTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom source edges, exclusive, including the painter's surface translation.
        int sourceX2 = srcPicture.getDrawable().getWidth()+sourcePaintersTranslation.x;
        int sourceY2 = srcPicture.getDrawable().getHeight()+sourcePaintersTranslation.y;

        // Clip coordinates
        int sourceToDestXTranslation = dstX-aSrcX;
        // Adding these maps a source coordinate to destination space; subtracting maps it back.
        int sourceToDestYTranslation = dstY-aSrcY;

        int thisX1,thisY1,thisX2,thisY2;
        for (Box b : clip) {
            thisX1 = b.getX1();
            thisY1 = b.getY1();
            thisX2 = b.getX2();
            thisY2 = b.getY2();

            // Clip some more
            if (thisX1<aSrcX+sourceToDestXTranslation) thisX1 = aSrcX+sourceToDestXTranslation;
            // Each box is clamped to the source rectangle in destination space. A box wholly
            // outside it leaves x1>=x2 or y1>=y2, and the loops below then draw nothing.
            if (thisY1<aSrcY+sourceToDestYTranslation) thisY1 = aSrcY+sourceToDestYTranslation;
            if (thisX2>sourceX2+sourceToDestXTranslation) thisX2 = sourceX2+sourceToDestXTranslation;
            if (thisY2>sourceY2+sourceToDestYTranslation) thisY2 = sourceY2+sourceToDestYTranslation;

            for (int y=thisY1; y<thisY2; y++) {
                // Maps the destination column back to the source. With translation 13 and
                // thisX1=20, the row starts at source column 7.
                int srcIndex = ((y-sourceToDestYTranslation)*srcRowStride)+(thisX1-sourceToDestXTranslation);
                int dstIndex = (y*dstRowStride)+thisX1;
                // Mask offsets count from the adjusted dstX and dstY.
                int maskIndex = ((y-dstY)*maskRowStride)+(thisX1-dstX);

                for (int x=thisX1; x<thisX2; x++,srcIndex++,dstIndex++,maskIndex++) {
                    int src = srcData[srcIndex];
                    int dst = dstData[dstIndex];
                    int maskVal = maskData[maskIndex];

                    // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                    int maskA = maskVal>>>24;
                    int maskR = (maskVal>>>16)&255;
                    int maskG = (maskVal>>>8)&255;
                    int maskB = (maskVal)&255;

                    // Fa: min((1-Ad)/M,1)
                    int faA = (maskA == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskA;
                    // Factors are scaled so that 255 stands for 1. A zero mask channel would
                    // divide by zero, so it takes Integer.MAX_VALUE and the clamp turns that into
                    // 255. For example, destination alpha 128 with mask 255 gives 255*127/255=127,
                    // while mask 64 gives 506, which is clamped to 255.
                    int faR = (maskR == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskR;
                    int faG = (maskG == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskG;
                    int faB = (maskB == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskB;
                    // These clamps must come before the multiplications below, because 255 times
                    // Integer.MAX_VALUE overflows int.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // The source alpha byte is never read, so the source counts as opaque and the
                    // result alpha is the mask alpha times Fa. The destination colour does not
                    // contribute.
                    int ma = ((maskVal>>>24)*faA+127)/255;
                    // Adding 127 rounds to the nearest value. Masked red 200 with faR 127 gives 25527/255
                    // = 100.
                    int mr = ((((((src>>>16)&0xff)*((maskVal>>>16)&0xff)+127)/255)*faR)+127)/255;
                    int mg = ((((((src>>>8)&0xff)*((maskVal>>>8)&0xff)+127)/255)*faG)+127)/255;
                    int mb = ((((((src)&0xff)*((maskVal)&0xff)+127)/255)*faB)+127)/255;

                    // Store result back on destination
                    dstData[dstIndex] = (ma<<24)|(mr<<16)|(mg<<8)|(mb);
                }
            }
        }
    }
}
