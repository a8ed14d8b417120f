/*
 * Reads two window IDs and a signed position from the buffer and builds a GravityNotifyEvent.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.GravityNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class GravityNotifyFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		XID eventID = getWINDOW(rawData);
		XID windowID = getWINDOW(rawData);
		// Both coordinates are read as signed shorts, so a value such as -5 keeps its sign.
		short x = rawData.getShort();
		short y = rawData.getShort();
		GravityNotifyEvent result = new GravityNotifyEvent(windowID, x, y);
		// The first window read is not a constructor argument, so it is attached after
		// construction.
		result.setEventWindow(eventID);
		return result;
	}
}
