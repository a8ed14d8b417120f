/*
 * Exposes a collection's default resolution and its scalable and non-scalable font tables.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.FontResolution;

public interface FontCollection {

	FontResolution getDefaultResolution();
	FontTable getScalable();
	FontTable getNonScalable();

	void close();
}
