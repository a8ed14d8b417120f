package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.EventListener;

import org.jetbrains.annotations.Nullable;

/**
 * Listener for the AWT WM-related events of XClientDialog and XClientFrame, combined with notices of
 * changes the program itself is about to make.
 */
public interface XClientWindowListener extends EventListener {

	/**
	 * The point is the client-area location passed to setWindowLocation, not the outer frame
	 * location.
	 */
	public void expectLocation(Point westPoint);

	/**
	 * The size is the client size, without the panel insets.
	 */
	public void expectSize(Dimension newSize);

	public void expectIconified();

	public void expectDeiconified();

	public void expectZOrder();

	// A window's location, size, or stacking order has changed.
	public void configured(ConfigType changeType, boolean fromSynthEvent);

	public void activated(@Nullable Window oppositeAwtWindow);

	public void deactivated(@Nullable Window oppositeAwtWindow);

	public void iconified();

	public void deiconified();

	/**
	 * Both values are Frame extended-state bit masks.
	 */
	public void stateChanged(int oldState, int newState);

	public void closing();

	public enum ConfigType {
		Move,
		Resize,
		ZOrder;
	}
}
