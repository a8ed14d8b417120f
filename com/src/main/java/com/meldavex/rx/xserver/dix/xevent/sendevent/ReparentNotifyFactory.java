/*
 * Decodes a ReparentNotify event body into a ReparentNotifyEvent. The event window is read first
 * but attached afterward through setEventWindow, because the constructor takes only the reparented
 * window, the new parent, the position and the override-redirect flag.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ReparentNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class ReparentNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		// Event window, Window that was reparented, new parent of Window, new X location, new Y location, override-redirect
		XID eventWindow = getWINDOW(buffer);
		XID window = getWINDOW(buffer);
		XID parent = getWINDOW(buffer);
		// The new X and Y locations are read as signed shorts, so negative locations are kept.
		short x = buffer.getShort();
		short y = buffer.getShort();
		boolean overrideRedirect = getBOOL(buffer);

		ReparentNotifyEvent reparentNotifyEvent = new ReparentNotifyEvent(window, parent, x, y, overrideRedirect);
		reparentNotifyEvent.setEventWindow(eventWindow);

		return reparentNotifyEvent;
	}
}
