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
public class ComposeDisjointXor implements IComposer {
    /**
     * Sums the source scaled by the mask and Fa and the destination scaled by Fb, with each factor taken per
     * mask channel. The source alpha byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage aMaskImage) {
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

        // The mask must be backed by a DataBufferInt, and its rows are indexed by image width.
        int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskRowStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (clip == null) clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Clip coordinates and translate
        if (aSrcX < 0) { dstX -= aSrcX; aSrcX = 0; }
        // Shifting both origins together keeps dstX-aSrcX fixed. For example, aSrcX=-3 and dstX=10
        // become 0 and 13.
        if (aSrcY < 0) { dstY -= aSrcY; aSrcY = 0; }

        /*
            Important here to remember that the 'source X,Y' can be specified as a position in the
            source clip, but further to that, the 'source X,Y' for surface positions is dependent on the clip
            co-ordinates. This translation is removed by working out the transformed lower right corner of the
            source and computing 'relative' X1,Y1,X2,Y2 from that.
         */
        Point sourcePaintersTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom source edges, exclusive, in surface coordinates.
        int sourceX2 = srcPicture.getDrawable().getWidth()+sourcePaintersTranslation.x;
        int sourceY2 = srcPicture.getDrawable().getHeight()+sourcePaintersTranslation.y;

        // Clip coordinates
        int sourceToDestXTranslation = dstX-aSrcX;
        // Adding these maps source coordinates to destination space; subtracting maps them back.
        int sourceToDestYTranslation = dstY-aSrcY;

        int thisX1,thisY1,thisX2,thisY2;
        for (Box b : clip) {
            thisX1 = b.getX1();
            thisY1 = b.getY1();
            thisX2 = b.getX2();
            thisY2 = b.getY2();

            // Clip some more
            if (thisX1<aSrcX+sourceToDestXTranslation) thisX1 = aSrcX+sourceToDestXTranslation;
            // Clamps the box to the source rectangle in destination space. A box wholly outside it
            // leaves an empty range, so nothing is drawn.
            if (thisY1<aSrcY+sourceToDestYTranslation) thisY1 = aSrcY+sourceToDestYTranslation;
            if (thisX2>sourceX2+sourceToDestXTranslation) thisX2 = sourceX2+sourceToDestXTranslation;
            if (thisY2>sourceY2+sourceToDestYTranslation) thisY2 = sourceY2+sourceToDestYTranslation;

            for (int y=thisY1; y<thisY2; y++) {
                // With translation 13, destination column 20 reads source column 7.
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
                    // A zero mask channel would divide by zero, so it takes Integer.MAX_VALUE and
                    // is clamped to 255. For example, destination alpha 128 with mask 64 gives
                    // 506, which is clamped to 255.
                    int faR = (maskR == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskR;
                    int faG = (maskG == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskG;
                    int faB = (maskB == 0) ? Integer.MAX_VALUE : (255*(255-(dst>>>24)))/maskB;
                    // Every clamp must precede the multiplications below, or Integer.MAX_VALUE
                    // would overflow int.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // Fb: min((1-M)/Ad,1)
                    int fbA = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-(maskVal>>>24)))/(dst>>>24);
                    // A zero destination alpha likewise clamps to 255. Otherwise, for example,
                    // mask red 100 against destination alpha 200 gives 197.
                    int fbR = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-((maskVal>>>16)&0xff)))/(dst>>>24);
                    int fbG = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-((maskVal>>>8)&0xff)))/(dst>>>24);
                    int fbB = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-(maskVal&0xff)))/(dst>>>24);
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Result.R = source.R * Fa + destination.R * Fb
                    int abd = ((maskA*faA)+((dst>>>24)*fbA)+127)/255;
                    // The source alpha is taken as 255, hence maskA*faA. With maskA 255, faA 255,
                    // destination alpha 255 and fbA 255, the sum is 130177/255, and the clamp holds
                    // any sum above 255 at 255.
                    if (abd > 255) abd = 255;
                    // Mask-scaled source red 100 with faR 127 plus destination red 80 with fbR 200
                    // gives (12700+16000+127)/255 = 113.
                    int rbd = (((((src>>>16)&0xff)*maskR+127)/255)*faR+((dst>>>16)&0xff)*fbR+127)/255;
                    if (rbd > 255) rbd = 255;
                    int gbd = (((((src>>>8)&0xff)*maskG+127)/255)*faG+((dst>>>8)&0xff)*fbG+127)/255;
                    if (gbd > 255) gbd = 255;
                    int bbd = (((((src)&0xff)*maskB+127)/255)*faB+(((dst)&0xff)*fbB)+127)/255;
                    if (bbd > 255) bbd = 255;

                    // Store result back on destination
                    dstData[dstIndex] = (abd<<24)|(rbd<<16)|(gbd<<8)|(bbd);
                }
            }
        }
    }
}
