/*
 * Decodes a VisibilityNotify event body into a VisibilityNotifyEvent from a window and a one-byte
 * visibility state.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.xevent.VisibilityNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class VisibilityNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		// window
		XID window = getWINDOW(buffer);

		// state (VisibilityUnobscured, VisibilityPartiallyObscured, VisibilityFullyObscured)
		Visibility vis = Enumerations.verifyEnum(Visibility.class, getCARD8(buffer));
		// When verifyEnum gives null for a state byte it does not map, Unobscured is used, so the
		// returned event never carries a null state.
		if (vis == null)
			vis = Visibility.Unobscured;

		return new VisibilityNotifyEvent(window, vis);
	}
}
