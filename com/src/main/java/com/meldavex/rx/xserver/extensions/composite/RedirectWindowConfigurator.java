package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.windowconfig.ConfiguratorBase;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;

import org.jetbrains.annotations.NotNull;

/**
 * A window validation struct used to validate a redirected window's parent chain.
 * Validation is special for redirected windows because redirected windows can be ignored during the validation processes as they are offscreen.
 */
public class RedirectWindowConfigurator extends ConfiguratorBase {
	@NotNull
	protected final WindowRedirectReference reference;
	protected final Window window;
	protected final CompositeExtension extension;
	protected final boolean wasRedirected;
	public RedirectWindowConfigurator(@NotNull WindowRedirectReference reference, CompositeExtension extension) {
		// Configuration starts at the parent of the redirected window, so that window must not be
		// the root.
		super((reference.window.getParentForNonRoot()), VTKind.Other, reference.client);

		this.reference = reference;
		this.window = reference.window;
		this.extension = extension;
		// Captured before windowConfiguration redirects the window, so beforeValidate can tell
		// whether this is the first redirect.
		this.wasRedirected = extension.hasRedirect(window);
	}

	@Override
	public boolean shouldConfigure() {
		return true;
	}

	@Override
	public void windowConfiguration() {
		extension.redirectWindow(reference);
	}

	@Override
	public void beforeValidate() {
		// TODO Unmap subwindows if redirecting (pre validate)

 		// Now update the visibility of the overlapped window status. This will mark windows as needing exposure that are no longer clipped due to the fact that we are now redirected.
		if( window.isViewable() && !wasRedirected) {
			// Only a viewable window that was not already redirected uncovers what it overlapped.
			// Those windows are marked for exposure.
			orAnyMarked(screen.markOverlappedWindows(window, window, pLayerWin));
			checkSaveUnders();
		} // Else: If the window is not viewable, don't bother handling exposures (and don't leave anything marked).
	}

	@Override
	public void afterValidatePreExposures() {
		// TODO send non exposure based update expose??? (post validate, pre exposure)
	}

	@Override
	public void afterValidateExposures() {
		// Exposures run only if beforeValidate marked something.
		if( isAnyMarked()) {
			screen.handleExposures(getLayerWindow().getParent());
			postUpdateSaveUnders();
		}
	}

	@Override
	public void updatePointer() {
		// TODO possibly update the pointer sprite (post validate & expose processing).
	}
}
