/*
 * Picks the copy strategy for a window pair. When both windows share one surface, nothing is
 * copied and only inferiors are dirtied. Matching colormaps get a sample copy, a non-indexed
 * source copied into an indexed destination gets per-pixel conversion, and every other pair gets
 * the image-based copy.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.sharedsurface.WindowShared;
import com.meldavex.rx.xserver.dix.Window;

public class ICopyFromToFactory {
    public ICopyFromTo build(Window fromWindow, Window toWindow, boolean isToInferior) {
        // don't copy pixels between two windows that are using the same shared surface
        boolean noCopyNeeded = isToInferior ? isSameSharedSurface(fromWindow, toWindow) : isSameSharedSurface(toWindow, fromWindow);

        ICopyFromTo result;
        if (noCopyNeeded) {
            if (isToInferior) {
                result = new CopyFromToDirtyOnly();
            } else {
                result = new CopyFromToNoOp();
            }
        } else if (fromWindow.getColormap() == toWindow.getColormap()) {
            result = new CopyFromToBySamples();
        } else if (toWindow.getVisual().getVisualClass().isIndexed() && !fromWindow.getVisual().getVisualClass().isIndexed()) {
            result = new CopyFromToByPixel();
        } else {
            result = new CopyFromToByImage();
        }
        return result;
    }

    private boolean isSameSharedSurface(Window parentWindow, Window inferiorWindow) {
        boolean result;

        if (parentWindow.getDDXWindow() instanceof WindowShared && inferiorWindow.getVisibleSurface() instanceof WindowShared){
            WindowShared parentShared = (WindowShared)parentWindow.getDDXWindow();
            WindowShared inferiorShared = (WindowShared)inferiorWindow.getVisibleSurface();
            result = parentShared.isSameSurface(inferiorShared);
        } else {
            result = false;
        }

        return result;
    }
}
