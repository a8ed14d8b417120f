package com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor;

import com.meldavex.rx.xserver.dix.ICursor;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public interface IDisplayCursor extends Serializable {
	/**
	 * Called when the system should display a cursor.
	 *
	 * The cursor may be null when no cursor is set.
	 */
	void displayCursor(@Nullable final ICursor cursor);

	/**
	 * Implementations that do not forward this call stop it at their link.
	 */
	void timerEvent(final int eventSerialNumber);
}
