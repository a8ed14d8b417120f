/*
 * Scales each destination pixel inside the clip by a per-channel mask, in place, without reading
 * any source pixel. The source picture still bounds the work: its origin, size and surface
 * translation decide which part of each clip box is changed, the same way as in ComposeConjointIn.
 * compose gathers the destination buffer and the mask raster, moves a negative source origin onto
 * the destination, and narrows each clip box. It then rewrites the pixels row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * The mask image is the only state, and compose reads it without changing it.
 */
public class ComposeConjointInReverse implements IComposer
{
        private final BufferedImage maskImage;


        public ComposeConjointInReverse(BufferedImage maskImage)
        {
                this.maskImage = maskImage;
        } // end method ComposeConjointInReverse.


        @Override
        public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
        {
                IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
                // Get the destination details.
                ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
                int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
                int dstStride = surfaceBuffer.getStorageStride();
                // Get the mask details.
                int maskRawStorage[];
                int maskStride;
                // getData returns a copy of the mask as one Raster on each call. A mask not backed
                // by ints fails the cast with ClassCastException.
                maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
                // Mask rows are taken to lie exactly width ints apart.
                maskStride = this.maskImage.getWidth();
                // Check for clipping details.
                if(dstClipOnSurface == null)
                {
                        // Use the whole area.
                        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
                } // end if
                // Check if we have negative coordinates.
                if(srcX < 0)
                {
                        // Shift the destination right.
                        dstX -= srcX;
                        // Trim the left.
                        srcX = 0;
                } // end if
                // For example, srcY = -2 with dstY = 5 becomes srcY = 0 and dstY = 7.
                if(srcY < 0)
                {
                        // Shift the destination down.
                        dstY -= srcY;
                        // Trim the top.
                        srcY = 0;
                } // end if
                // Check the source translation.
                Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
                // Calculate the translated limits.
                int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
                // Although no source pixel is read, the source's translated size still limits how
                // far right and down the destination is changed.
                int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
                // Position the source relative to the destination.
                int toDestX = dstX - srcX;
                // For dstX = 10 and srcX = 2, toDestX is 8, so the window starts at destination
                // column 10.
                int toDestY = dstY - srcY;
                // Each clip box is narrowed on its own to the source window, which runs from dstX
                // up to srcX2 + toDestX across, and likewise down.
                for (Box box : dstClipOnSurface)
                {
                        int dx1 = box.getX1();
                        int dy1 = box.getY1();
                        int dx2 = box.getX2();
                        int dy2 = box.getY2();
                        if(dx1 < srcX + toDestX)
                        {
                                dx1 = srcX + toDestX;
                        }
                        if(dy1 < srcY + toDestY)
                        {
                                dy1 = srcY + toDestY;
                        }
                        if(dx2 > (srcX2 + toDestX))
                        {
                                dx2 = srcX2 + toDestX;
                        }
                        if(dy2 > (srcY2 + toDestY))
                        {
                                dy2 = srcY2 + toDestY;
                        }
                        int dstix;
                        int maskix;
                        // A box that narrowing leaves empty runs no rows and writes nothing.
                        for(int y = dy1; y < dy2; y++)
                        {
                                dstix = (y * dstStride) + dx1;
                                // The mask's pixel (0, 0) sits at (dstX, dstY), after any shift
                                // for negative source coordinates.
                                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                                for (int x = dx1; x < dx2; x++)
                                {
                                        // It has already been checked for clipping.
                                        int dv = dstRawStorage[dstix];
                                        // Only the mask's three colour bytes are used.
                                        int mv = maskRawStorage[maskix];
                                        // Scale each channel by the mask component.
                                        int fbR;
                                        int fbG;
                                        int fbB;
                                        // 255 * m / 255 gives back m for each m from 0 to 255, so
                                        // each factor equals its mask channel and stays within
                                        // 255.
                                        int fbDiv = 255;
                                        fbR = (255 * ((mv >>> 16) & 0xff))/fbDiv;
                                        fbG = (255 * ((mv >>> 8) & 0xff))/fbDiv;
                                        fbB = (255 * (mv & 0xff))/fbDiv;
                                        if(fbR > 255)
                                        {
                                                fbR = 255;
                                        }
                                        if(fbG > 255)
                                        {
                                                fbG = 255;
                                        }
                                        if(fbB > 255)
                                        {
                                                fbB = 255;
                                        }
                                        // This is a rounded product. For example, d = 200 under m
                                        // = 128 gives (25600 + 127) / 255 = 100; m = 255 leaves d
                                        // unchanged, and m = 0 gives 0.
                                        int dr = ((((dv >>> 16) & 0xff) * fbR) + 127)/255;
                                        int dg = ((((dv >>> 8) & 0xff) * fbG) + 127)/255;
                                        int db = (((dv & 0xff) * fbB) + 127)/255;
                                        // The destination's own top byte is dropped, and the
                                        // written pixel always has a zero top byte.
                                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                                        dstix++;
                                        maskix++;
                                } // end for
                        } // end for
                } // end for
        } // end method compose.


} // end class ComposeConjointInReverse.
