/*
 * Immutable pair of a window and an atom used as a value key. Two keys are equal only when their
 * classes match exactly and both parts are equal.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;

import org.jetbrains.annotations.NotNull;

public class XimPropertyKey {
	@NotNull public final RawWINDOW window;
	@NotNull public final RawATOM atom;

	public XimPropertyKey(@NotNull RawWINDOW window, @NotNull RawATOM atom) {
		this.window = window;
		this.atom = atom;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		XimPropertyKey that = (XimPropertyKey)obj;

		return atom.equals(that.atom) && window.equals(that.window);
	}

	@Override
	public int hashCode() {
		int result = window.hashCode();
		// Combines both parts with factor 31, consistent with equals.
		result = 31 * result + atom.hashCode();
		return result;
	}
}
