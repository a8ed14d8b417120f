package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Dimension;
import java.awt.Point;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top-level frame displaying an X client window. Most of the behaviour shared with dialogs lives in
 * {@link XClientWindowUtil}.
 */
public class XClientFrame extends XFrame implements IXClientWindow {

	/**
	 * Shared by every frame; returned from getLogger() so the shared helper code logs under this
	 * class.
	 */
	private static final Logger logger = LogManager.getLogger();

	// Properties
	private boolean clientDisplayable = false;
	/**
	 * Both hold private copies, with null meaning unset. The getters and setters copy through
	 * nullElseCopyOf, so callers never share the stored Dimension.
	 */
	private @Nullable Dimension baseSize = null;
	private @Nullable Dimension resizeIncrement = null;

	// Events
	private final XClientWindowEvents events;

	/**
	 * Creates the frame and adds the client panel to its content pane.
	 *
	 * @param window       Window manager context which this frame is representing
	 * @param panel        Panel which this frame is displaying. It's expected the size of this panel will be
	 *                     dictated by X.
	 * @param headerString Title of the top-level window
	 */
	public XClientFrame(final Window window, final WindowJPanel panel, final String headerString) {
		super(window, panel, headerString);
		// The field is final and assigned only here, so getEvents() returns null to anything the
		// superclass constructor calls.
		events = new XClientWindowEvents(this);
		XClientWindowUtil.onConstruction(this);
	}

	// ---------------
	// --- Various ---

	@Override
	public final @NotNull XClientWindowEvents getEvents() {
		// The annotated local lets null-checking tools treat the final field as non-null.
		@NotNull final XClientWindowEvents events = this.events;
		return events;
	}

	@Override
	public final Logger getLogger() {
		return logger;
	}

	@Override
	public final boolean isClientDisplayable() {
		return clientDisplayable;
	}

	@Override
	public final void setClientDisplayable(final boolean displayable) {
		clientDisplayable = displayable;
	}

	/**
	 * The helper runs the AWT addNotify first, then reapplies location and size once the window
	 * becomes displayable.
	 */
	@Override
	public final void addNotify() {
		XClientWindowUtil.addNotify(this);
	}

	@Override
	public final void removeNotify() {
		XClientWindowUtil.removeNotify(this);
	}

	// ------------------------------------------
	// --- Properties - Default Min/Max Sizes ---

	@Override
	public final void setMinimumSize(final Dimension minimumSize) {
		XClientWindowUtil.setMinimumSize(this, minimumSize);
	}

	@Override
	public final void setMaximumSize(final Dimension maximumSize) {
		XClientWindowUtil.setMaximumSize(this, maximumSize);
	}

	@Override
	public final void setResizable(final boolean resizable) {
		XClientWindowUtil.setResizable(this, resizable);
	}

	// ---------------------
	// --- Window Events ---

	@Override
	public final void addListener(final XClientWindowListener listener) {
		XClientWindowUtil.addListener(this, listener);
	}

	@Override
	public final void removeListener(final XClientWindowListener listener) {
		XClientWindowUtil.removeListener(this, listener);
	}

	// ------------------
	// --- Size Stuff ---

	@Override
	public final Point getWindowLocation() {
		return XClientWindowUtil.getWindowLocation(this);
	}

	@Override
	public final void setWindowLocation(final int xScreen, final int yScreen) {
		XClientWindowUtil.setWindowLocation(this, xScreen, yScreen);
	}

	@Override
	public final Dimension getWindowSize() {
		return XClientWindowUtil.getWindowSize(this);
	}

	@Override
	public final void setWindowSize(final Dimension newSize) {
		XClientWindowUtil.setWindowSize(this, newSize);
	}

	/**
	 * Moves the client area of this window to the given screen position, then sizes the window to the
	 * client panel's size and reapplies the panel's minimum and maximum sizes, if set.
	 *
	 * @param screenLocation Screen position of the top-left corner of the client area
	 */
	@Override
	public final void setLocationAndSize(final Point screenLocation) {
		XClientWindowUtil.setLocationAndSize(this, screenLocation);
	}

	// -------------------
	// --- Specialized ---

	/**
	 * Explicitly invokes Frame's isResizable method. Intended to be used within IXClientWindow only.
	 */
	@Override
	public final boolean isResizableAWT() {
		return super.isResizable();
	}

	@Override
	public final void setResizableAWT(final boolean resizable) {
		super.setResizable(resizable);
	}

	@Override
	public final void setMinimumSizeAWT(final Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
	}

	@Override
	public final void setMaximumSizeAWT(final Dimension maximumSize) {
		super.setMaximumSize(maximumSize);
	}

	@Override
	public final void addNotifyAWT() {
		super.addNotify();
	}

	@Override
	public final void removeNotifyAWT() {
		super.removeNotify();
	}

	@Override
	public final boolean setZOrderSuper(final java.awt.Window insertBelow) {
		return super.setZOrder(insertBelow);
	}

	// ------------------------------------
	// --- Properties - Size Constraints  ---

	@Override
	public final @Nullable Dimension getBaseSize() {
		return XClientWindowUtil.nullElseCopyOf(baseSize);
	}

	@Override
	public final void setBaseSize(@Nullable final Dimension baseSize) {
		this.baseSize = XClientWindowUtil.nullElseCopyOf(baseSize);
	}

	@Override
	public final @Nullable Dimension getResizeIncrement() {
		return XClientWindowUtil.nullElseCopyOf(resizeIncrement);
	}

	@Override
	public final void setResizeIncrement(@Nullable final Dimension resizeIncrement) {
		this.resizeIncrement = XClientWindowUtil.nullElseCopyOf(resizeIncrement);
	}

	/**
	 * Maximized windows come back unchanged; otherwise the window may be resized to the rounded
	 * and clamped size.
	 */
	@Override
	public final Dimension applySizeConstraints() {
		return XClientWindowUtil.applySizeConstraints(this);
	}

	// ---------------------
	// --- Window States ---

	@Override
	public final void setIconified(final boolean newState) {
		// This tests only the ICONIFIED bit, so a state of ICONIFIED combined with maximized bits
		// still counts as iconified.
		final boolean wasIconified = ((getExtendedState() & ICONIFIED) != 0);
		if (logger.isDebugEnabled()) {
			logger.debug("setIconified({}), wasIconified={}", newState, wasIconified);
			logger.debug("isFrameStateSupported() : ICONIFIED="
			             + getToolkit().isFrameStateSupported(ICONIFIED)
			             + ", NORMAL="
			             + getToolkit().isFrameStateSupported(NORMAL)
			);
		}

		// When the state already matches, no expect event fires and the extended state is left
		// alone.
		if (wasIconified != newState) {
			// Tell listeners to expect the coming state change.
			if (newState) {
				// The expect notice must come before setExtendedState so listeners can match the
				// AWT callback that follows to this request.
				events.fireExpectIconified();
				setExtendedState(ICONIFIED);
			}
			else {
				events.fireExpectDeiconified();
				// Setting NORMAL also clears any maximized bits.
				setExtendedState(NORMAL);
			}
		}
	}

	@Override
	public final boolean isMaximized() {
		// Both bits are required. A window maximized in only one direction is not maximized here,
		// so size constraints still apply to it.
		return ((getExtendedState() & MAXIMIZED_HORIZ) != 0)
		       && ((getExtendedState() & MAXIMIZED_VERT) != 0);
	}

	// ----------------------
	// --- Z-Order Events ---

	@Override
	public final boolean setZOrder(final java.awt.Window insertBelow) {
		// Listeners receive expectZOrder before the superclass reorders the window.
		return XClientWindowUtil.setZOrder(this, insertBelow);
	}
}
