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
public class ComposeDisjointOutReverse implements IComposer {
    /**
     * Scales the destination by Fb only. The source picture supplies just its size and surface
     * translation, never pixel data.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage aMaskImage) {
        maskImage = aMaskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region clip, int aSrcX, int aSrcY, int dstX, int dstY) {
        // Grab data from destination
        IDDXDrawable destDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer destBuffer = destDrawable.getBuffer();
        int[] dstData = (int[])destBuffer.getRawStorage();
        int dstRowStride = destBuffer.getStorageStride();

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
        int sourceToDestYTranslation = dstY-aSrcY;

        int thisX1,thisY1,thisX2,thisY2;
        for (Box b : clip) {
            thisX1 = b.getX1();
            thisY1 = b.getY1();
            thisX2 = b.getX2();
            thisY2 = b.getY2();

            // Clip some more
            if (thisX1<aSrcX+sourceToDestXTranslation) thisX1 = aSrcX+sourceToDestXTranslation;
            // Clamps the box to the source rectangle in destination space. An empty result skips
            // both loops.
            if (thisY1<aSrcY+sourceToDestYTranslation) thisY1 = aSrcY+sourceToDestYTranslation;
            if (thisX2>sourceX2+sourceToDestXTranslation) thisX2 = sourceX2+sourceToDestXTranslation;
            if (thisY2>sourceY2+sourceToDestYTranslation) thisY2 = sourceY2+sourceToDestYTranslation;

            for (int y=thisY1; y<thisY2; y++) {
                int dstIndex = (y*dstRowStride)+thisX1;
                // Mask offsets count from the adjusted dstX and dstY.
                int maskIndex = ((y-dstY)*maskRowStride)+(thisX1-dstX);

                for (int x=thisX1; x<thisX2; x++,dstIndex++,maskIndex++) {
                    int dst = dstData[dstIndex];
                    int maskVal = maskData[maskIndex];

                    // Fb: min((1-M)/Ad,1)
                    int fbA = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-(maskVal>>>24)))/(dst>>>24);
                    // Each channel's factor uses that channel's mask byte against the destination
                    // alpha. A zero destination alpha would divide by zero, so it becomes 255
                    // after the clamp. For example, destination alpha 200 with mask red 100 gives
                    // 255*155/200=197.
                    int fbR = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-((maskVal>>>16)&0xff)))/(dst>>>24);
                    int fbG = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-((maskVal>>>8)&0xff)))/(dst>>>24);
                    int fbB = (dst>>>24 == 0) ? Integer.MAX_VALUE : (255*(255-((maskVal)&0xff)))/(dst>>>24);
                    // The clamp must precede the multiplications, since Integer.MAX_VALUE times a
                    // channel overflows int.
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Destination.R = destination.R * Fb
                    int abd = (((dst>>>24)*fbA)+127)/255;
                    // Destination red 180 with fbR 197 gives 35587/255 = 139. Since Fb is at most
                    // 255, a channel never grows, so no clamp is needed.
                    int rbd = ((((dst>>>16)&0xff)*fbR)+127)/255;
                    int gbd = ((((dst>>>8)&0xff)*fbG)+127)/255;
                    int bbd = ((((dst)&0xff)*fbB)+127)/255;

                    // Store result back on destination
                    dstData[dstIndex] = (abd<<24)|(rbd<<16)|(gbd<<8)|(bbd);
                }
            }
        }
    }
}
