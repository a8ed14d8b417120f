/*
 * Reads a graphics-expose event from the raw buffer and builds a GraphicsExposeEvent from its
 * drawable, rectangle, opcodes and count.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.GraphicsExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class GraphicsExposeFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		XID drawableID = getDRAWABLE(rawData);
		int x = getCARD16(rawData);
		int y = getCARD16(rawData);
		int width = getCARD16(rawData);
		int height = getCARD16(rawData);
		// The 16-bit minor opcode and count are read before the 8-bit major opcode because of the
		// buffer layout, not the constructor's argument order.
		int minorOpCode = getCARD16(rawData);
		int count = getCARD16(rawData);
		int majorOpCode = getCARD8(rawData);
		return new GraphicsExposeEvent(drawableID, x, y, width, height, majorOpCode, minorOpCode, count);
	}
}
