/*
 * Reads a parent window ID and then a window ID from the buffer and builds a MapRequestEvent from
 * them; the detail, sequence and server are not used.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.MapRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class MapRequestFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		XID parentID = getWINDOW(rawData);
		XID windowID = getWINDOW(rawData);
		return new MapRequestEvent(parentID, windowID);
	}
}
