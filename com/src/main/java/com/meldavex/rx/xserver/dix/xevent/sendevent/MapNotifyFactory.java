/*
 * Reads the event window, the mapped window and an override-redirect flag from the buffer and
 * builds a MapNotifyEvent.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.MapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class MapNotifyFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		XID eventID = getWINDOW(rawData);
		XID windowID = getWINDOW(rawData);
		boolean overrideRedirect = getBOOL(rawData);
		MapNotifyEvent result = new MapNotifyEvent(windowID, overrideRedirect);
		// The event window is not a constructor argument, so it is attached after construction
		// even though it is read first.
		result.setEventWindow(eventID);
		return result;
	}
}
