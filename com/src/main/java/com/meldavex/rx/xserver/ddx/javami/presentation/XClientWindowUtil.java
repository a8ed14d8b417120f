package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers shared by frame and dialog implementations. Sizes and locations are in client
 * terms, so panel insets (titlebar and border) are added or removed here.
 */
public class XClientWindowUtil {

	/** This method should be called by the class that implements IXClientWindow. */
	public static void onConstruction(@NotNull final IXClientWindow xcWindow) {
		// The client content panel goes in the centre of the content pane.
		final JComponent comp = (JComponent)xcWindow.getContentPane();
		comp.add(xcWindow.getPanel(), BorderLayout.CENTER);
	}

	/**
	 * Sets whether or not the XFrame is allowed to be resized by the user.
	 *
	 * @param xcWindow   Window to apply property to
	 * @param resizable Whether or not the window is allowed to be resized.  true to allow it to be resized, false to
	 *                  suppress resizing.
	 */
	public static void setResizable(@NotNull final IXClientWindow xcWindow, final boolean resizable) {
		// When the state is unchanged, this returns early and skips the pack and relocation.
		if (xcWindow.isResizableAWT() == resizable) {
			return;
		}

		// Insets and location are captured before pack() changes the decor.
		final Insets oldInsets = xcWindow.getPanelInsets();
		final Point oldLocation = xcWindow.getWindowLocation();
		xcWindow.setResizableAWT(resizable);
		xcWindow.pack(); // Recalculate decor size because we're changing the amount of space for titlebar and border.
		final Insets newInsets = xcWindow.getPanelInsets();

		if (!oldInsets.equals(newInsets)) {
			// Example: frame at (96,76) with old insets left 4, top 24 gives client (100,100). If
			// the new insets are 0,0, the client moves to (96,76), so the frame's outer corner
			// stays where it was.
			oldLocation.translate(-oldInsets.left, -oldInsets.top); // Remove the old decor offset
			oldLocation.translate(newInsets.left, newInsets.top); // Apply the new decor offset
			xcWindow.setLocationAndSize(oldLocation);
		}
	}

	/**
	 * Moves the client area of this window to the given screen position, then sizes the window to the
	 * client panel's size and reapplies the panel's minimum and maximum sizes, if set.
	 *
	 * @param screenLocation Screen position of the top-left corner of the client area
	 */
	public static void setLocationAndSize(@NotNull final IXClientWindow xcWindow,
	                                      @NotNull final Point screenLocation) {
		// Location is set before size. Both use the current insets, so packing must already have
		// happened.
		xcWindow.setWindowLocation(screenLocation.x, screenLocation.y);
		final JPanel panel = xcWindow.getPanel();
		// The panel's size is the client size, as dictated by X.
		xcWindow.setWindowSize(panel.getSize());
		// Minimum and maximum are reapplied only if explicitly set, so their inset-adjusted AWT
		// values follow any new insets.
		if (panel.isMinimumSizeSet()) {
			xcWindow.setMinimumSize(panel.getMinimumSize());
		}
		if (panel.isMaximumSizeSet()) {
			xcWindow.setMaximumSize(panel.getMaximumSize());
		}
	}

	/**
	 * Gets the size of this window, client X size, i.e. the window size without the panel insets.
	 *
	 * @return Size of the client area for this window
	 */
	public static Dimension getWindowSize(@NotNull final IXClientWindow xcWindow) {
		final Insets insets = xcWindow.getPanelInsets();
		final Dimension size = xcWindow.getSize();
		// getSize returns a new Dimension, so it is adjusted in place. Example: outer 808x630 with
		// insets 24/4/4/4 (top/left/bottom/right) gives 800x602.
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;
		return size;
	}

	/**
	 * Sets the size of this window, client X size; the panel insets are added to get the real window size.
	 * <p>
	 * This function only updates the window's size if the /actual/ size is different.
	 *
	 * @param newSize Size of the client area for this window
	 */
	public static void setWindowSize(@NotNull final IXClientWindow xcWindow,
	                                 @NotNull final Dimension newSize) {
		final Insets insets = xcWindow.getPanelInsets();
		final Dimension newOuterSize = new Dimension(
			newSize.width + insets.left + insets.right,
			newSize.height + insets.top + insets.bottom);
		// Nothing fires and nothing changes when the outer size already matches.
		if (!xcWindow.getSize().equals(newOuterSize)) {
			xcWindow.getEvents().fireExpectSize(newSize);
			// The preferred size is kept at the client size so a later pack() reproduces it.
			xcWindow.getPanel().setPreferredSize(newSize);
			xcWindow.setSize(newOuterSize);
		}
	}

	/**
	 * Moves the window's client area to the exact location described by the parameters.
	 * <p>
	 * The window is only moved if its actual location differs.
	 *
	 * @param xScreen Client's west coord (same one used by XMoveWindow)
	 * @param yScreen Client's north coord (same one used by XMoveWindow)
	 */
	public static void setWindowLocation(@NotNull final IXClientWindow xcWindow,
	                                     final int xScreen, final int yScreen) {
		// Convert the client location to the outer frame location.
		final Insets insets = xcWindow.getPanelInsets();
		// Example: client (100,100) with insets left 4, top 24 gives frame location (96,76).
		final Point newLocation = new Point(xScreen - insets.left, yScreen - insets.top);
		if (!xcWindow.getLocation().equals(newLocation)) {
			// Listeners get the client location, matching what getWindowLocation will later
			// report.
			xcWindow.getEvents().fireExpectLocation(new Point(xScreen, yScreen));
			xcWindow.setLocation(newLocation);
		}
	}

	/**
	 * Performs reverse of above - gets client window's screen position, same one used by XMoveWindow.
	 *
	 * @return Screen position of top-left corner of the actual client screen; note this does /not/ include
	 *         window border or titlebar (if any)
	 */
	public static Point getWindowLocation(@NotNull final IXClientWindow xcWindow) {
		final Insets insets = xcWindow.getPanelInsets();
		final Point location = xcWindow.getLocation();
		location.translate(insets.left, insets.top);
		return location;
	}

	/**
	 * Sets the minimum size of this window, client X size. The AWT minimum size is this size plus the
	 * panel insets; null clears both.
	 *
	 * @param minimumSize Min size of the client area for this window (null to ignore this feature)
	 */
	public static void setMinimumSize(@NotNull final IXClientWindow xcWindow,
	                                  @Nullable final Dimension minimumSize) {
		// The panel keeps the client-level value. Its isMinimumSizeSet() governs
		// setLocationAndSize and applySizeConstraints, and passing null clears that flag.
		xcWindow.getPanel().setMinimumSize(minimumSize);
		if (minimumSize != null) {
			// Add the window decor (titlebar and border) to the AWT minimum size.
			final Insets insets = xcWindow.getPanelInsets();
			xcWindow.setMinimumSizeAWT(new Dimension(
				minimumSize.width + insets.left + insets.right,
				minimumSize.height + insets.top + insets.bottom
			));
		}
		else {
			xcWindow.setMinimumSizeAWT(null);
		}
	}

	/**
	 * Sets the maximum size of this window, client X size. The AWT maximum size is this size plus the
	 * panel insets; null clears both.
	 *
	 * @param maximumSize Max size of the client area for this window (null to ignore this feature)
	 */
	public static void setMaximumSize(@NotNull final IXClientWindow xcWindow,
	                                  @Nullable final Dimension maximumSize) {
		// Like setMinimumSize: the panel keeps the client value and null clears its
		// isMaximumSizeSet() flag.
		xcWindow.getPanel().setMaximumSize(maximumSize);
		if (maximumSize != null) {
			// Add the window decor (titlebar and border) to the AWT maximum size.
			final Insets insets = xcWindow.getPanelInsets();
			xcWindow.setMaximumSizeAWT(new Dimension(
				maximumSize.width + insets.left + insets.right,
				maximumSize.height + insets.top + insets.bottom
			));
		}
		else {
			xcWindow.setMaximumSizeAWT(null);
		}
	}

	/**
	 * Calling this method will result in the window modifying its size to meet various constraints.
	 * Notably,
	 * <p>
	 * <ol>
	 * <li> (Width - base.Width) is rounded to a multiple of resizeIncrement.Width (resp. Height) </li>
	 * <li> Width is at most maxSize.Width (resp. Height) </li>
	 * <li> Width is at least minSize.Width (resp. Height) </li>
	 * </ol>
	 * <p>
	 * If any of these constraints are not met, the window will be resized so that they are. Maximized
	 * windows are left unchanged.
	 *
	 * @return Size window was modified to <b>after</b> applying size constraints; if no changes were made,
	 *         this essentially returns a copy of <code>getWindowSize()</code>
	 */
	public static @NotNull Dimension applySizeConstraints(@NotNull final IXClientWindow xcWindow) {
		// getWindowSize returns a new Dimension, so it can be rounded in place while oldSize keeps
		// the original.
		Dimension size = xcWindow.getWindowSize();
		final Dimension oldSize = new Dimension(size);
		if (xcWindow.isMaximized()) {
			// Maximized windows keep their size.
			return size;
		}

		// Round size to the nearest base + k * increment, where the base defaults to the minimum size.
		final Dimension baseSize = xcWindow.getBaseSize();
		final Dimension resizeIncrement = xcWindow.getResizeIncrement();
		final JPanel panel = xcWindow.getPanel();
		// The base falls back to the panel's minimum size even when that was not explicitly set.
		final Dimension base = (baseSize != null) ? baseSize : panel.getMinimumSize();
		if ((base != null) && (resizeIncrement != null)) {
			int remainder = (size.width - base.width) % resizeIncrement.width;
			if (remainder != 0) {
				// Rounding uses half the increment (7 >> 1 = 3), and a remainder at or above half
				// rounds up. With base 100 and increment 10: 117 becomes 120, 113 becomes 110, 115
				// becomes 120.
				if (remainder >= (resizeIncrement.width >> 1)) {
					size.width += (resizeIncrement.width - remainder);
				}
				else {
					size.width -= remainder;
				}
			}

			remainder = (size.height - base.height) % resizeIncrement.height;
			if (remainder != 0) {
				if (remainder >= (resizeIncrement.height >> 1)) {
					size.height += (resizeIncrement.height - remainder);
				}
				else {
					size.height -= remainder;
				}
			}
		}

		// The maximum is applied before the minimum, so the minimum wins if the two conflict.
		if (panel.isMaximumSizeSet()) {
			Dimension maxSize = panel.getMaximumSize();
			size = new Dimension(Math.min(size.width, maxSize.width),
			                     Math.min(size.height, maxSize.height));
		}

		if (panel.isMinimumSizeSet()) {
			Dimension minSize = panel.getMinimumSize();
			size = new Dimension(Math.max(size.width, minSize.width),
			                     Math.max(size.height, minSize.height));
		}

		final Logger logger = xcWindow.getLogger();
		// The window is resized only when a constraint changed the size.
		if (!size.equals(oldSize)) {
			logger.debug("Adjusting window size from {} to {} to maintain sizing constraints.",
			             oldSize, size
			);
			xcWindow.setWindowSize(size);
		}

		return size;
	}

	/**
	 * Adds a listener which will become notified of WM-related events of this window.
	 *
	 * @param listener Listener to add to window.
	 */
	public static void addListener(@NotNull final IXClientWindow xcWindow,
	                               final XClientWindowListener listener) {
		xcWindow.getEvents().addListener(listener);
	}

	public static void removeListener(@NotNull final IXClientWindow xcWindow,
	                                  final XClientWindowListener listener) {
		xcWindow.getEvents().removeListener(listener);
	}

	public static void addNotify(@NotNull final IXClientWindow xcWindow) {
		// The AWT notify runs first, so the window is displayable before location and size are
		// reapplied.
		xcWindow.addNotifyAWT();
		// The flag makes the reapply happen once per transition, not on every addNotify call.
		if (!xcWindow.isClientDisplayable()) {
			xcWindow.setClientDisplayable(true);

			// Reapply location and size now that the window has become displayable.
			xcWindow.setLocationAndSize(xcWindow.getWindowLocation());
		}
	}

	public static void removeNotify(@NotNull final IXClientWindow xcWindow) {
		xcWindow.removeNotifyAWT();
		// Mirrors addNotify: the reapply runs only on the displayable-to-not transition.
		if (xcWindow.isClientDisplayable()) {
			xcWindow.setClientDisplayable(false);

			// Reapply location and size now that the window is no longer displayable.
			xcWindow.setLocationAndSize(xcWindow.getWindowLocation());
		}
	}

	// ----------------------
	// --- Z-Order Events ---

	public static boolean setZOrder(@NotNull final IXClientWindow xcWindow,
	                                Window insertBelow) {
		// Tell listeners to expect the z-order change.
		xcWindow.getEvents().fireExpectZOrder();
		return xcWindow.setZOrderSuper(insertBelow);
	}

	// ---------------------
	// --- Misc Helpers ---

	public static @Nullable Dimension nullElseCopyOf(@Nullable final Dimension dimension) {
		// Copying keeps callers and stored fields from sharing a mutable Dimension.
		return (dimension == null) ? null : new Dimension(dimension);
	}

	private XClientWindowUtil() {
	}
}
