/*
 * Builds a CirculateRequestEvent from a SendEvent payload: parent and window IDs, a discarded
 * four-byte field, then a place byte, all read in that order from the buffer's current position.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.CirculateRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for CirculateRequestEvent
 * 
 */
public class CirculateRequestFactory extends EventFactoryBase
{

	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		XEvent xEvent;
		XID parent, window;
		Place place;

		parent = getWINDOW(rawData);
		window = getWINDOW(rawData);
		// The value is thrown away; the read only moves the position past four bytes, to the place
		// byte.
		getWINDOW(rawData);
		// An unrecognized place value falls back to Place.Top instead of failing.
		if ((place = Enumerations.verifyEnum(Place.class, rawData.get())) == null)
		{
			place = Place.Top;
		}

		xEvent = new CirculateRequestEvent(parent, window, place);
		return (xEvent);
	}
}
