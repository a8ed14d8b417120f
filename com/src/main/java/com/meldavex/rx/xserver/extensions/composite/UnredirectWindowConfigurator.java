/*
 * Undoes a window redirect as one step of a window configuration run, reusing the reference and
 * extension held by RedirectWindowConfigurator and replacing two of its hooks: the configuration
 * step and the marking done before validation.
 */
package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;

import org.jetbrains.annotations.NotNull;

public class UnredirectWindowConfigurator extends RedirectWindowConfigurator {

    public UnredirectWindowConfigurator(@NotNull WindowRedirectReference reference, CompositeExtension extension) {
        super(reference, extension);
	}

    @Override
    public void windowConfiguration() {
        // Uses the window and update type stored in the reference, so the unredirect acts on the
        // same window and mode that the reference recorded.
        extension.unredirectWindow(reference, reference.window, reference.updateType);
    }

    /*
     * Mark the windows overlapped by a viewable window so their clipping
     * is recomputed.
     */
    @Override
    public void beforeValidate() {
        if (window.isViewable()) {
            orAnyMarked(screen.markOverlappedWindows(window, window, pLayerWin));

            checkSaveUnders();
        }
    }

}
