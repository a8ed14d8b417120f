/*
 * Turns AWT callbacks on one X client window into XClientWindowListener calls, and lets the
 * window's helpers announce changes they are about to make. The constructor hooks component,
 * window and window-state listeners onto the AWT window, plus a z-order listener when that window
 * is ZOrderable, and each hook calls one private fire method. The public fireExpect methods are
 * called by XClientWindowUtil and XClientFrame just before they resize, move, restack or
 * (de)iconify the window, so listeners get the notice ahead of the matching AWT event. Every fire
 * method walks the listeners held in one shared EventListenerList.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.jni.awt.ZOrderEvent;
import com.meldavex.rx.jni.awt.ZOrderListener;
import com.meldavex.rx.jni.awt.ZOrderable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.NotNull;

/**
 * Fires XClientWindowListener events in response to AWT callbacks on an X client window.
 */
class XClientWindowEvents {
	/**
	 * Holds only XClientWindowListener entries; getListeners returns a new array on each call, so
	 * a listener added or removed while an event is firing takes effect from the next event.
	 */
	private @NotNull final EventListenerList listeners;

	/**
	 * The hooks are attached once here, and this class offers no way to detach them.
	 */
	XClientWindowEvents(@NotNull final IXClientWindow window) {
		listeners = new EventListenerList();
		// WM event hooks
		window.getAwtWindow().addComponentListener(new ComponentAdapter() {
			/**
			 * Called whenever the window is resized.
			 *
			 * @param e Event occurred.
			 */
			@Override
			public void componentResized(final ComponentEvent e) {
				// Moves and resizes both go to configured with false for fromSynthEvent.
				fireConfigured(XClientWindowListener.ConfigType.Resize);
			}

			/**
			 * Called whenever the window is moved.
			 *
			 * @param e Event occurred.
			 */
			@Override
			public void componentMoved(final ComponentEvent e) {
				fireConfigured(XClientWindowListener.ConfigType.Move);
			}
		});
		window.getAwtWindow().addWindowListener(new WindowAdapter() {
			/**
			 * Called when the window is asked to close, e.g. from the titlebar's close button.
			 * @param e Event occurred
			 */
			@Override
			public void windowClosing(final WindowEvent e) {
				fireClosing();
			}

			@Override
			public void windowIconified(final WindowEvent e) {
				fireIconified();
			}

			@Override
			public void windowDeiconified(final WindowEvent e) {
				fireDeiconified();
			}

			@Override
			public void windowActivated(final WindowEvent e) {
				// getOppositeWindow is null when the other window belongs to another application
				// or there is none, matching the @Nullable listener parameter.
				fireActivated(e.getOppositeWindow());
			}

			@Override
			public void windowDeactivated(final WindowEvent e) {
				fireDeactivated(e.getOppositeWindow());
			}
		});
		window.getAwtWindow().addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(final WindowEvent e) {
				fireStateChanged(e.getOldState(), e.getNewState());
			}
		});
		// Only ZOrderable windows report stacking changes, so for any other window listeners never
		// get a ZOrder configured call from this class.
		if (window.getAwtWindow() instanceof ZOrderable) {
			((ZOrderable)window.getAwtWindow()).addZOrderListener(
				new ZOrderListener() {
					@Override
					public void windowChanged(ZOrderEvent event) {
						fireZOrdered();
					}
				}
			);
		}

	}

	public void addListener(final XClientWindowListener listener) {
		// EventListenerList does not reject duplicates, so adding the same listener twice makes it
		// receive every event twice.
		listeners.add(XClientWindowListener.class, listener);
	}

	public void removeListener(final XClientWindowListener listener) {
		listeners.remove(XClientWindowListener.class, listener);
	}

	/**
	 * newSize is the client-area size without the panel insets, as passed by
	 * XClientWindowUtil.setWindowSize before it calls setSize.
	 */
	public void fireExpectSize(final Dimension newSize) {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.expectSize(newSize);
		}
	}

	public void fireExpectZOrder() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.expectZOrder();
		}
	}

	/**
	 * screenLocation is the client area's corner, not the frame's: a client at (100,50) with
	 * insets left 4 and top 24 puts the frame at (96,26).
	 */
	public void fireExpectLocation(final Point screenLocation) {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.expectLocation(screenLocation);
		}
	}

	/**
	 * XClientFrame.setIconified fires this just before setExtendedState(ICONIFIED), and only when
	 * the ICONIFIED bit is not already set.
	 */
	public void fireExpectIconified() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.expectIconified();
		}
	}

	public void fireExpectDeiconified() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.expectDeiconified();
		}
	}

	private void fireConfigured(final XClientWindowListener.ConfigType changeType) {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.configured(changeType, false);
		}
	}

	private void fireZOrdered() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.configured(XClientWindowListener.ConfigType.ZOrder, false);
		}
	}

	private void fireActivated(final Window oppositeAwtWindow) {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.activated(oppositeAwtWindow);
		}
	}

	private void fireDeactivated(final Window oppositeAwtWindow) {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.deactivated(oppositeAwtWindow);
		}
	}

	private void fireIconified() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.iconified();
		}
	}

	private void fireDeiconified() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.deiconified();
		}
	}

	/**
	 * Passes the AWT extended-state bit masks through unchanged.
	 */
	private void fireStateChanged(final int oldState, final int newState) {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.stateChanged(oldState, newState);
		}
	}

	private void fireClosing() {
		for (final XClientWindowListener listener : listeners.getListeners(XClientWindowListener.class)) {
			listener.closing();
		}
	}
}
