/*
 * Decodes an UnmapNotify event body into an UnmapNotifyEvent. The event window is attached
 * afterward through setEventWindow, because the constructor takes only the unmapped window and the
 * from-configure flag.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.UnmapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class UnmapNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		// event, window, from-configure
		XID event = getWINDOW(buffer);
		XID window = getWINDOW(buffer);
		byte fromConfigure = buffer.get();

		// Any nonzero from-configure byte, such as 1 or 255, counts as true.
		UnmapNotifyEvent unmapNotifyEvent = new UnmapNotifyEvent(window, (fromConfigure != 0));
		unmapNotifyEvent.setEventWindow(event);

		return unmapNotifyEvent;
	}
}
