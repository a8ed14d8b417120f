/*
 * Decodes a ResizeRequest event body into a ResizeRequestEvent from a window followed by a width
 * and a height.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ResizeRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class ResizeRequestFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		XID window = getWINDOW(buffer);
		// Width must be read before height, because each read advances the buffer, and swapping
		// the two calls would swap the dimensions.
		int width = getCARD16(buffer);
		int height = getCARD16(buffer);

		return new ResizeRequestEvent(window, width, height);
	}
}
