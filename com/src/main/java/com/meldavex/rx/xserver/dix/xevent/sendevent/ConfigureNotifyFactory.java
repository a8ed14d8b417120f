/*
 * Builds a ConfigureNotifyEvent from a SendEvent payload: three window IDs, a signed position, an
 * unsigned size and border width, and an override-redirect flag, read in that order. The first
 * window becomes the event window that the event is published for.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ConfigureNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.NotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 * 
 * 
 * Factory for ConfigureNotifyEvent
 * 
 */
public class ConfigureNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		NotifyEvent xEvent;
		XID eventWindow, window, aboveWindow;
		short x, y;
		int width, height, borderWidth;
		boolean overrideRedirect;

		eventWindow = getWINDOW(rawData);
		window = getWINDOW(rawData);
		aboveWindow = getWINDOW(rawData);
		// The position is read signed, while width, height and border go through getCARD16, so the
		// bytes 0xFFFF give x = -1 but width = 65535.
		x = rawData.getShort();
		y = rawData.getShort();
		width = getCARD16(rawData);
		height = getCARD16(rawData);
		borderWidth = getCARD16(rawData);
		overrideRedirect = getBOOL(rawData);

		// An above-window ID of 0 is passed on as null rather than as a WindowID.
		xEvent = new ConfigureNotifyEvent(
				window,
				(aboveWindow.value() == 0) ? null : aboveWindow,
				x,
				y,
				width,
				height,
				borderWidth,
				overrideRedirect);
		
		//Published the event for the event window
		xEvent.setEventWindow(eventWindow); 
		
		return (xEvent);
	}
}
