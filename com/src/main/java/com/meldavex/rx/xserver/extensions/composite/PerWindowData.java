/*
 * Tracks composite redirection for one window: the explicit redirect references on it, counts of
 * implied redirects per update type, split between the window itself and its subwindows, the owner
 * window that receives the redirect, and a saved border clip. Every add or remove of a redirect
 * recomputes the current update type, with Manual taking precedence over Automatic. Construction
 * registers a state listener so that destroying the window destroys each redirect reference. A
 * separate reparent listener, registered and deregistered by callers, replays subwindow redirects
 * onto children as they are added or removed, and destroy deregisters both listeners.
 */
package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.IWindowStateListener;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PerWindowData implements Serializable {

	@NotNull @OmitFromEqualsAndHashCode final private Window window;
	@NotNull final private XID windowID;
	@Nullable @OmitFromEqualsAndHashCode
	private Window redirectOwner;
	@NotNull final private XID redirectID;
	private boolean surfaceCreated;
	@NotNull
	final private List<WindowRedirectReference> redirects;
	/**
	 * Counts of implied redirects on this window, indexed by CompositeUpdateType ordinal; two
	 * implied Manual redirects leave the Manual slot at 2.
	 */
	@NotNull final private int[] impliedRedirects;
	/**
	 * The same per-ordinal counts for implied redirects that apply to subwindows; the reparent
	 * listener replays them onto children and getSubRedirectCount sums them.
	 */
	@NotNull final private int[] impliedSubwindowRedirects;
	@NotNull final private IWindowStateListener stateListener;
	@NotNull final private IWindowStateListener reparentListener;
	/**
	 * Null while no redirect on the window itself applies; otherwise the result of the last
	 * calcCurrentUpdateType.
	 */
	@Nullable private CompositeUpdateType currentUpdateType;

	@NotNull
	public Region getBorderClip() {
		return borderClip;
	}

	public void setBorderClip(@NotNull Region borderClip) {
		this.borderClip = borderClip;
	}

	/**
	 * Saved border clip of the window.
	 */
	@NotNull
	private Region borderClip;

	PerWindowData(@NotNull Window window, @Nullable Window redirectOwner, boolean surfaceCreated) {
		this.window = window;
		this.windowID = window.getXID();
		this.redirectOwner = redirectOwner;
		// With no owner the redirect ID is XID 0, so equals and hashCode always have a non-null
		// value to compare.
		this.redirectID = this.redirectOwner == null ? new XID(0) : this.redirectOwner.getXID();
		this.surfaceCreated = surfaceCreated;

		redirects = new ArrayList<WindowRedirectReference>();
		// Both arrays are sized to the number of update types, so every ordinal is a valid index.
		impliedRedirects = new int[CompositeUpdateType.values().length];
		impliedSubwindowRedirects = new int[CompositeUpdateType.values().length];
		stateListener = new PerWindowDataStateListener(window.getXID());
		reparentListener = new PerWindowDataReparentListener(windowID);
		currentUpdateType = null;
		// The saved border clip starts as a region built through RegionFactory from the window's
		// current border clip.
		borderClip = RegionFactory.getInstance().createRegion(window.getBorderClip());

		// Only the state listener is registered here; the reparent listener waits for
		// registerWindowReparentListener.
		window.registerWindowStateListener(stateListener);
	}

	@Nullable
	public CompositeUpdateType getCurrentUpdateType() {
		return currentUpdateType;
	}

	public boolean isSurfaceCreated() {
		return surfaceCreated;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final PerWindowData that = (PerWindowData)o;

		return
			(surfaceCreated == that.surfaceCreated) &&
			(currentUpdateType == that.currentUpdateType) &&
			borderClip.equals(that.borderClip) &&
			redirects.equals(that.redirects) &&
			stateListener.equals(that.stateListener) &&
			reparentListener.equals(that.reparentListener) &&
			windowID.equals(that.windowID) &&
			redirectID.equals(that.redirectID) &&
			Arrays.equals(impliedRedirects, that.impliedRedirects) &&
			Arrays.equals(impliedSubwindowRedirects, that.impliedSubwindowRedirects);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, using XIDs in place of the Window objects
		// marked to be omitted.
		int result = windowID.hashCode();
		result = 31 * result + redirectID.hashCode();
		result = 31 * result + (surfaceCreated ? 1 : 0);
		result = 31 * result + redirects.hashCode();
		result = 31 * result + Arrays.hashCode(impliedRedirects);
		result = 31 * result + Arrays.hashCode(impliedSubwindowRedirects);
		result = 31 * result + stateListener.hashCode();
		result = 31 * result + reparentListener.hashCode();
		result = 31 * result + (currentUpdateType != null ? currentUpdateType.hashCode() : 0);
		result = 31 * result + borderClip.hashCode();
		return result;
	}

	public void registerWindowReparentListener() {
		window.registerWindowStateListener(reparentListener);
	}

	public void deregisterWindowReparentListener() {
		window.deregisterWindowStateListener(reparentListener);
	}

	/**
	 * Bumps the count for the given type, in the subwindow array when subwindows is true, then
	 * recomputes the update type; removeImplicitRedirect with the same arguments undoes it.
	 */
	public void addImplicitRedirect(CompositeUpdateType updateType, boolean subwindows) {
		if( subwindows ) {
			impliedSubwindowRedirects[updateType.ordinal()]++;
		} else {
			impliedRedirects[updateType.ordinal()]++;
		}
		calcCurrentUpdateType();
	}

	/**
	 * Update the update type based on all current redirects & implied redirects.
	 */
	private void calcCurrentUpdateType() {
		// Only explicit references without the subwindows flag and implied counts on the window
		// itself are read; subwindow counts never affect the result. Any Manual source gives
		// Manual, otherwise any source gives Automatic, and none leaves null. Example: one
		// explicit Automatic reference plus an implied Manual count of 1 gives Manual.
		CompositeUpdateType result = null;
		for( WindowRedirectReference ref: redirects) {
			// Just look at the redirects on our window
			if( ref.isSubwindows ) continue;
			switch( ref.updateType) {
				// Manual will always win...
				case Manual:
					result = CompositeUpdateType.Manual;
					break;
				default:
					// If manual has not been set, change from null to automatic (and never change it after that)
					if( result == null) result = CompositeUpdateType.Automatic;
					break;
			}
		}
		// Now look at implied redirects...
		for( CompositeUpdateType updateType: CompositeUpdateType.values() ) {
			// A zero count means no implied redirect of this type, so that type is skipped.
			int count = impliedRedirects[updateType.ordinal()];
			if( count > 0 ) {
				// Pick Manual if either is manual.
				switch( updateType) {
					// Manual will always win...
					case Manual:
						result = CompositeUpdateType.Manual;
						break;
					default:
						// If manual has not been set, change from null to automatic (and never change it after that)
						if( result == null) result = CompositeUpdateType.Automatic;
						break;
				}
			}
		}
		this.currentUpdateType = result;
	}


	/**
	 * The list accepts duplicates, so the same reference added twice counts twice in
	 * getRedirectCount until it is removed twice.
	 */
	public void addRedirect(WindowRedirectReference redirect) {
		redirects.add(redirect);
		calcCurrentUpdateType();
	}

	/**
	 * Deregisters both listeners so the window stops calling into this data after it is discarded.
	 */
	public void destroy() {
		window.deregisterWindowStateListener(stateListener);
		deregisterWindowReparentListener();
	}

	/**
	 * Counts redirects affecting the window itself: the sum of all implied counts plus explicit
	 * references without the subwindows flag. Example: implied Automatic 1 and Manual 2 with three
	 * explicit references, one for subwindows, give 1 + 2 + 2 = 5.
	 */
	public int getRedirectCount() {
		int result = 0;
		for( int count: impliedRedirects) {
			result += count;
		}
		for( WindowRedirectReference ref: redirects) {
			if( !ref.isSubwindows) result++;
		}
		return result;
	}


	/**
	 * Unlike getRedirectCount, leaves out implied redirects.
	 */
	public int getExplicitRedirectCount() {
		int result = 0;
		for( WindowRedirectReference ref: redirects) {
			if( !ref.isSubwindows) result++;
		}
		return result;
	}

	/**
	 * Subwindow counterpart of getRedirectCount: implied subwindow counts plus explicit references
	 * flagged for subwindows.
	 */
	public int getSubRedirectCount() {
		int result = 0;
		for( int count: impliedSubwindowRedirects) {
			result += count;
		}
		for( WindowRedirectReference ref: redirects) {
			if( ref.isSubwindows) result++;
		}
		return result;
	}

	/**
	 * Reverses addImplicitRedirect called with the same arguments, then recomputes the update
	 * type.
	 */
	public void removeImplicitRedirect(CompositeUpdateType updateType, boolean isSubwindow) {
		if( isSubwindow ) {
			impliedSubwindowRedirects[updateType.ordinal()]--;
		}
		else {
			impliedRedirects[updateType.ordinal()]--;
		}
		calcCurrentUpdateType();
	}

	public void removeRedirect(WindowRedirectReference redirect) {
		// Removes the first reference equal to the argument; with assertions enabled, removing one
		// that is not present fails.
		boolean removed = redirects.remove(redirect);
		assert removed;
		calcCurrentUpdateType();
	}

	@Nullable
	public WindowRedirectReference search(IRedirectCondition condition) {
		for (WindowRedirectReference redirect : redirects) {
			// Sanity check... This is a redirect on this window
			assert redirect.window == window;
			// Returns the first reference, in insertion order, that the condition accepts, or null
			// when none does.
			if( condition.isMatch( redirect) ) return redirect;
		}
		return null;
	}

	@NotNull
	public Window getRedirectOwner() {
		return redirectOwner;
	}

	public void setRedirectOwner(@NotNull Window redirectOwner) {
		// Only a change of owner, compared by identity, marks the surface as created; setting the
		// same owner again leaves surfaceCreated as it was.
		if( this.redirectOwner != redirectOwner) {
			this.redirectOwner = redirectOwner;
			this.surfaceCreated = true;
		}
	}

	/**
	 * Registered on construction; when the window is destroyed it destroys every redirect
	 * reference on it.
	 */
	private class PerWindowDataStateListener extends NullWindowStateListener {

		@NotNull
		final private XID listenerID;

		private PerWindowDataStateListener(@NotNull XID listenerID) {
			this.listenerID = listenerID;
		}
		@Override
		public void windowDestroyed() {
			// Propagate notification to all redirects & subwindow redirects (iterate over copy as we'll be deregistering ourself from the list)
			List<WindowRedirectReference> temp = new ArrayList<WindowRedirectReference>(redirects);
			for (WindowRedirectReference redirect : temp) {
				// List should be empty once this loop terminates (unless there are bugs)
				redirect.destroyResource();
			}
			// Sanity check that they are all gone...
			assert redirects.isEmpty();
		}

		/**
		 * Equality goes by the window XID, so state listeners of two PerWindowData for the same
		 * window compare equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;

			final PerWindowDataStateListener that = (PerWindowDataStateListener)o;

			return listenerID.equals(that.listenerID);
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + listenerID.hashCode();
			return result;
		}
	}

	/**
	 * On each child added to or removed from the window, redirects or unredirects that child once
	 * per implied subwindow redirect and once per explicit subwindow reference.
	 */
	private class PerWindowDataReparentListener extends NullWindowStateListener {
		@NotNull
		final private XID listenerID;

		private PerWindowDataReparentListener(@NotNull XID listenerID) {
			this.listenerID = listenerID;
		}

		@Override
		public void windowChildAdded(Window addedWindow) {
			windowAddedOrRemoved(addedWindow, true);
		}

		@Override
		public void windowChildRemoved(Window removedWindow) {
			windowAddedOrRemoved(removedWindow, false);
		}

		/**
		 * Each call goes to the extension with a null first argument. Example: an implied Manual
		 * subwindow count of 2 plus one explicit Automatic subwindow reference make three
		 * redirectWindow calls for a newly added child.
		 */
		private void windowAddedOrRemoved(Window childWindow, boolean added) {
			assert getSubRedirectCount() > 0;
			// TODO Handle pointer grabs if child removed!
			CompositeExtension extension = childWindow.getClient().getXserver().getExtensionManager().getCompositeExtension();

			// Skip the overlay window
			if (extension.isCompositeOverlayWindow(childWindow)) return;
			for (CompositeUpdateType updateType : CompositeUpdateType.values()) {
				int count = impliedSubwindowRedirects[updateType.ordinal()];
				if (count > 0) {
					for (int i = 0; i < count; i++) {

						LogManager.getLogger().debug("window {} redirected parent", added ? "added to" : "removed from", childWindow.getXID());
						LogManager.getLogger().debug("implied subwindow redirect: {}", count);
						if (added) {
							// With no owner the child is redirected to itself.
							Window owner = redirectOwner == null ? childWindow : redirectOwner;
							LogManager.getLogger().debug("owner: {}", owner.getXID());
							extension.redirectWindow(null, childWindow, owner, updateType);
						} else {
							extension.unredirectWindow(null, childWindow, updateType);
						}
					}
				}
			}

			for (WindowRedirectReference redirect : redirects) {
				if (redirect.isSubwindows) {
					LogManager.getLogger().debug("window {} subwindow redirected parent", added ? "added to" : "removed from", childWindow.getXID());
					if (added) {
						Window owner = redirectOwner == null ? childWindow : redirectOwner;
						LogManager.getLogger().debug("owner: {}", owner.getXID());
						extension.redirectWindow(null, childWindow, owner, redirect.updateType);
					} else {
						extension.unredirectWindow(null, childWindow, redirect.updateType);
					}
				}
			}
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;

			final PerWindowDataReparentListener that = (PerWindowDataReparentListener)o;

			return listenerID.equals(that.listenerID);
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31* result + listenerID.hashCode();
			return result;
		}
	}

}
