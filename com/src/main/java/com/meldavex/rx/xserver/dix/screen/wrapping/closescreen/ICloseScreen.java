package com.meldavex.rx.xserver.dix.screen.wrapping.closescreen;

import java.io.Serializable;

/**
 * Link type for the close-screen decorator chain, serialized along with it.
 */
public interface ICloseScreen extends Serializable {
	/**
	 * Called when the parent screen is trying to close.
	 */
	void closeScreen();
}
