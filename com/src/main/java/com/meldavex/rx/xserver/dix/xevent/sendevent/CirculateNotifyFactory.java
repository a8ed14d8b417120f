/*
 * Builds a CirculateNotifyEvent from a SendEvent payload by reading the event window, the
 * circulated window, a discarded window-sized field and a place byte in that order, then tagging
 * the event with the event window.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.CirculateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.dix.xevent.NotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for CirculateNotifyEvent
 * 
 * 
 */
public class CirculateNotifyFactory extends EventFactoryBase
{

	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		NotifyEvent xEvent;
		XID eventWindow, window;
		Place place;

		eventWindow = getWINDOW(rawData);
		window = getWINDOW(rawData);
		// The value is dropped; the read only moves the buffer position four bytes on, to the
		// place byte.
		getWINDOW(rawData);
		// A place byte that verifyEnum does not recognize gives null and falls back to Place.Top.
		if ((place = Enumerations.verifyEnum(Place.class, rawData.get())) == null)
		{
			place = Place.Top;
		}

		xEvent = new CirculateNotifyEvent(window, place);

		// Published the event for the event window
		xEvent.setEventWindow(eventWindow);

		return (xEvent);
	}
}
