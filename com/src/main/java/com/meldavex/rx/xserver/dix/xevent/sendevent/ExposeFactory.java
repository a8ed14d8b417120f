/*
 * Builds an ExposeEvent from a window ID followed by five unsigned 16-bit values: x, y, width,
 * height and count.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for ExposeEvent
 * 
 * 
 */
public class ExposeFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, final @NotNull ByteBuffer rawData)
	{
		XID window;
		int x, y, width, height, count;
		XEvent xEvent;

		window = getWINDOW(rawData);
		// All five values, x and y included, pass through getCARD16, so 0xFFFF yields 65535 and
		// none is ever negative.
		x = getCARD16(rawData);
		y = getCARD16(rawData);
		width = getCARD16(rawData);
		height = getCARD16(rawData);
		count = getCARD16(rawData);
		xEvent = new ExposeEvent(window, x, y, width, height, count);
		return (xEvent);
	}

}
