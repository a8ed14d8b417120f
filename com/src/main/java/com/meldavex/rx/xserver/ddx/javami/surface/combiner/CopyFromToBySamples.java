/*
 * Copies the overlap region between two windows with the graphics CopyArea operation, for windows
 * that share a colormap so samples can move unchanged. When copying to an inferior, the source is
 * the parent's window surface and the destination is the inferior's visible surface; otherwise the
 * roles flip.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.javami.graphics.copyarea.CopyArea;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.util.EnumSet;

public class CopyFromToBySamples implements ICopyFromTo {
    @Override
    public void copyFromTo(Window fromWindow, Window toWindow, Region overlapRegion, boolean isToInferior) {
        //choose the surfaces to transfer the data between
        IDDXDrawable srcSurface = isToInferior ? fromWindow.getDDXWindow() : fromWindow.getVisibleSurface();
        IDDXDrawable dstSurface = isToInferior ? toWindow.getVisibleSurface() : toWindow.getDDXWindow();
        //the destination is only marked dirty when copying to an inferior
        copyFromToSurfaces(toWindow.getScreen(), srcSurface, dstSurface, overlapRegion, isToInferior);
    }

    /**
     * A scratch GC at the destination's depth drives the CopyArea. validate must come before init,
     * and cleanup and freeScratchGC sit in finally blocks so they run even if a copy throws.
     */
    public static void copyFromToSurfaces(IScreen screen, IDDXDrawable srcSurface, IDDXDrawable dstSurface, Region region, boolean markAsDirty) {
        //anonymous class used to override the default implementation of dirty handling to not do it during the graphics context operation
        CopyArea copyAreaObj = markAsDirty ? new CopyArea() : new CopyArea() {
            @Override
            protected void dirtyDstSurface(XRectangle dstRect) {
                //purposefully do nothing
            }
        };
        //create scratch graphics context
        GC scratchGC = screen.getScratchGC(dstSurface.getDrawable().getDepth());

        try {
            //prepare the surface for copying
            copyAreaObj.validate(scratchGC, EnumSet.noneOf(GCChangeAttributes.class));
            copyAreaObj.init(srcSurface, dstSurface);

            try {
                for (Box box : region) {
                    // Source and destination positions are equal, so both surfaces are addressed
                    // in the region's own coordinates.
                    copyAreaObj.copyBox(box.getX1(), box.getY1(), box.getWidth(), box.getHeight(), box.getX1(), box.getY1());
                }
            } finally {
                copyAreaObj.cleanup();
            }
        } finally {
            scratchGC.freeScratchGC();
        }
    }
}
