/*
 * Redirects a single window for the requesting client. After the version, window and update-type
 * checks, the root window is refused with BadMatch, and the extension's overlay window is accepted
 * without any change. A manual redirect is refused with BadAccess if one already covers the window
 * or its parent's subwindows. In every other case a single-window reference is registered as a
 * client resource, and the redirect is applied by running a RedirectWindowConfigurator.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeRedirectWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.windowconfig.WindowConfiguratorRunner;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.composite.RedirectWindowConfigurator;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeRedirectWindow sets the usage of the window to redirect.
 */
public class CompositeRedirectWindowRequest extends CompositeExtensionRequest<RawCompositeRedirectWindowRequest> {

	public CompositeRedirectWindowRequest(Client client, @NotNull RawCompositeRedirectWindowRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		this.validateNegotiatedVersion( 0, 1);

		Window window = new WINDOW(this, raw.window).validate();

		CompositeUpdateType updateType = validateUpdateType(raw.update);

		if ( window.isRoot() ) {
			throw new ErrorException("A root window may not be redirected", ErrorCode.BadMatch);
		}

		// Returns without error and without creating a reference or resource.
		if ( extension.isCompositeOverlayWindow(window)) {
			// We ignore attempts to redirect the CompositeOverlayWindow we returned.
			return;
		}

		// Automatic redirects skip both checks, so in this method BadAccess comes only from a
		// second manual redirect on the window or under its parent.
		if ( updateType == CompositeUpdateType.Manual) {
			if ( extension.hasManualWindowRedirect(window)) {
				throw new ErrorException("A manual redirect is already in effect on this window", ErrorCode.BadAccess);
			}

			// The root was rejected above, so the window here has a parent to check.
			if (extension.hasManualSubwindowRedirect(window.getParent())) {
			   throw new ErrorException("A manual redirect is already in effect for sub-windows of the parent", ErrorCode.BadAccess);
			}
		}

		// false marks a single-window redirect, while the subwindows request passes true.
		WindowRedirectReference reference = new WindowRedirectReference(client.fakeClientID(), client, false, window, updateType);

		reference.addResource();

        WindowConfiguratorRunner.run( new RedirectWindowConfigurator(reference, extension) );
	}
}
