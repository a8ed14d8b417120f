/*
 * Builds a CreateNotifyEvent from a SendEvent payload: parent and window IDs, a signed x and y, an
 * unsigned width, height and border width, then an override-redirect flag. Unlike the notify
 * factories that call setEventWindow, it sets no event window.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.CreateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for CreateNotifyEvent
 * 
 */
public class CreateNotifyFactory extends EventFactoryBase
{

	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, final @NotNull ByteBuffer rawData)
	{
		XEvent xEvent;
		XID parent, window;
		short x, y;
		int width, height, borderWidth;
		boolean overrideRedirect;

		parent = getWINDOW(rawData);
		window = getWINDOW(rawData);
		// x and y stay signed shorts while the three sizes are widened to unsigned ints, so 0x8000
		// reads as -32768 for x but as 32768 for width.
		x = rawData.getShort();
		y = rawData.getShort();
		width = getCARD16(rawData);
		height = getCARD16(rawData);
		borderWidth = getCARD16(rawData);
		overrideRedirect = getBOOL(rawData);

		xEvent = new CreateNotifyEvent(parent, window, x, y, width, height, borderWidth, overrideRedirect);
		return (xEvent);
	}
}
