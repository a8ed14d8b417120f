/*
 * Close-screen decorator that passes the call straight to the screen's own onCloseScreen and never
 * calls next().
 */
package com.meldavex.rx.xserver.dix.screen.wrapping.closescreen;

import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;

public class DefaultCloseScreen extends ACloseScreen {
	public DefaultCloseScreen(final DecoratorChain<ICloseScreen> chain) {
		super(chain);
	}

	@Override
	public void closeScreen() {
		getScreen().onCloseScreen();
	}
}
