package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeRedirectSubwindowsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeRedirectSubwindowsRequest extends CompositeExtensionRequest<RawCompositeRedirectSubwindowsRequest> {

	public CompositeRedirectSubwindowsRequest(Client client, @NotNull RawCompositeRedirectSubwindowsRequest rawRequest) {
		super(client, rawRequest);
	}

	/**
	 * RedirectSubwindows redirects the children of the supplied window.
	 * A manual redirect fails with an Access error if the subwindows of the window, or any of its subwindows, already have a manual redirect.
	 *
	 * @throws ErrorException if there is an error.
	 */
	@Override
	public void runRequest() throws ErrorException {
		this.validateNegotiatedVersion( 0, 1);

		Window window = new WINDOW(this, raw.window).validate();

		CompositeUpdateType updateType = validateUpdateType(raw.update);

		// Only manual redirects are exclusive; an automatic redirect is accepted even when others
		// are in effect.
		if ( updateType == CompositeUpdateType.Manual) {
			if ( extension.hasManualSubwindowRedirect(window)) {
				throw new ErrorException("A manual redirect is already in effect", ErrorCode.BadAccess);
			}

			// A child with its own manual redirect would conflict with a manual redirect of all
			// subwindows.
			if ( isAnyChildRedirected(window)) {
				throw new ErrorException("A subwindow already has a manual redirect in effect", ErrorCode.BadAccess);
			}
		}

		// true marks this reference as a subwindows redirect, unlike the single-window request.
		WindowRedirectReference data = new WindowRedirectReference(client.fakeClientID(), client, true, window, updateType );

		data.addResource();

		extension.redirectSubwindows(data);
	}

	/**
	 * Determine if any child windows are (manual) redirected.
	 *
	 * @param window to check if the redirect it on.
	 * @return true if any child window is redirected.
	 */
	protected boolean isAnyChildRedirected(final Window window) {
		// AtomicBoolean is a mutable holder the anonymous visitor can set, since captured locals
		// must be effectively final.
		final AtomicBoolean booleanRef = new AtomicBoolean(false);

		Window firstChild = window.getFirstChild();
		// A window without children has nothing to check, so the result stays false.
		if ( firstChild != null)
			firstChild.walkTree(new IVisitWindow() {
				@Override
				public WalkTree visit(Window window, @Nullable Object data) {
					if ( extension.hasManualWindowRedirect(window)) {
						booleanRef.set(true);
						return WalkTree.StopWalking;
					}
					// Returning DoNotWalkChildren keeps the check to the window's direct children;
					// grandchildren are not visited.
					return WalkTree.DoNotWalkChildren;
				}
			}, null);

		return booleanRef.get();
	}

}
