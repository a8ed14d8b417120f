/*
 * Copies pixels between two windows' surfaces over a region, drawing the source surface's image
 * box by box into the destination's Graphics2D. Both surfaces are held through withLockedSurfaces
 * while the copy runs, and the destination is marked dirty only when copying towards an inferior.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ColorModel;

public class CopyFromToByImage implements ICopyFromTo {
    @Override
    public void copyFromTo(final Window fromWindow, final Window toWindow, final Region overlapRegion, final boolean isToInferior) {
        final IDDXDrawable fromWindowSurface = fromWindow.getDDXDrawable();
        final IDDXDrawable toWindowSurface = toWindow.getDDXDrawable();
        final Runnable copyImpl = new Runnable() {
            @Override
            public void run() {
                // Windows of equal depth pass the source colour model to the destination
                // Graphics2D; differing depths pass null.
                final boolean isSameDepths = fromWindow.getDepth() == toWindow.getDepth();
                copyByImage(overlapRegion, isToInferior, isSameDepths, fromWindowSurface, toWindowSurface);
            }
        };

        SurfaceHelper.withLockedSurfaces(fromWindowSurface, toWindowSurface, copyImpl);
    }

    private void copyByImage(final Region overlapRegion, final boolean isToInferior, final boolean isSameDepths, final IDDXDrawable fromWindowSurface, final IDDXDrawable toWindowSurface) {
        final ColorModel blitColorModel = isSameDepths ? fromWindowSurface.getGraphics2D(null).getDeviceConfiguration().getColorModel() : null;
        final Image srcImage = fromWindowSurface.getImage(null);
        final Graphics2D dstG2D = toWindowSurface.getGraphics2D(blitColorModel);
        // Src replaces destination pixels, alpha included, instead of blending over them.
        dstG2D.setComposite(AlphaComposite.Src);
        // Clearing the clip stops any clip left on the graphics from cutting the copied boxes.
        dstG2D.setClip(null);
        for (final Box box : overlapRegion) {
            // Each box is converted separately into each surface's coordinates, since the two
            // windows can sit at different offsets on their surfaces.
            final Box srcBox = fromWindowSurface.convertBoxToSurface(box);
            final Box dstBox = toWindowSurface.convertBoxToSurface(box);
            dstG2D.drawImage(srcImage, dstBox.getX1(), dstBox.getY1(), dstBox.getX2(), dstBox.getY2(),
                    srcBox.getX1(), srcBox.getY1(), srcBox.getX2(), srcBox.getY2(), null);
            // Marks each destination box dirty, but only when pixels are copied from the parent to
            // an inferior.
            if (isToInferior)
                toWindowSurface.dirtyBox(dstBox);
        }
    }
}
