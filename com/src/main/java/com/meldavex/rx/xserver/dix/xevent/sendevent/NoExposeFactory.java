/*
 * Reads a drawable ID, a 16-bit minor opcode and an 8-bit major opcode in buffer order, then
 * builds a NoExposeEvent whose constructor takes the major opcode first.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.NoExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class NoExposeFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		XID drawableID = getDRAWABLE(rawData);
		int minorOpCode = getCARD16(rawData);
		int majorOpCode = getCARD8(rawData);
		return new NoExposeEvent(drawableID, majorOpCode, minorOpCode);
	}
}
