/*
 * Builds a ConfigureRequestEvent in which the stack mode comes from eventDetail and the payload
 * supplies the parent, window and sibling, a signed position, an unsigned size and border width,
 * and a value mask, read in that order.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ConfigureRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 * 
 * Factory for ConfigureRequestEvent
 * 
 */
public class ConfigureRequestFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		XEvent xEvent;
		XID parent, sibling, window;
		short x, y, valueMask;
		int width, height, borderWidth;
		StackMode stackMode;

		// A detail value that verifyEnum rejects falls back to StackMode.Above, so the event never
		// carries a null mode.
		if ((stackMode = Enumerations.verifyEnum(StackMode.class, eventDetail)) == null)
		{
			stackMode = StackMode.Above;
		}

		parent = getWINDOW(rawData);
		window = getWINDOW(rawData);
		sibling = getWINDOW(rawData);
		x = rawData.getShort();
		y = rawData.getShort();
		width = getCARD16(rawData);
		height = getCARD16(rawData);
		borderWidth = getCARD16(rawData);
		// The mask stays a signed short, so a mask with its top bit set, such as 0x8000, is stored
		// as -32768.
		valueMask = rawData.getShort();

		// A sibling ID of 0 is passed as null.
		xEvent = new ConfigureRequestEvent(
				stackMode,
				parent,
				window,
				(sibling.value() == 0) ? null : sibling,
				x,
				y,
				width,
				height,
				borderWidth,
				valueMask);

		return (xEvent);
	}
}
