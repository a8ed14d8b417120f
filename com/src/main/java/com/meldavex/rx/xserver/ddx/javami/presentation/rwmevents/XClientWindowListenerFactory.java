/*
 * Picks the listener for a client window: the shared null bridge when there is no window, a
 * forwarding bridge for the input server, and a blocker otherwise, so the result is never null.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXClientWindow;
import com.meldavex.rx.xserver.ddx.javami.presentation.XClientWindowListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XClientWindowListenerFactory {

	private XClientWindowListenerFactory() { }
	
	@NotNull
	public static XClientWindowListener build(@Nullable IXClientWindow window, boolean isInputServer) {
		if(window == null) {
			return NullEventBridge.instance;
		}
		else if(isInputServer) {
			return new RwmEventBridge(window);
		}
		else {
			return new RwmEventBlocker(window);
		}
	}
}
