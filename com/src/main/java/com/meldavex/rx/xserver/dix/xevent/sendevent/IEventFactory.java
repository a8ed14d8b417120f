package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * Factory to create instances of {@link XEvent}.
 */
public interface IEventFactory extends Serializable {
	/**
	 * Creates the event instance from the supplied parameters.
	 * @param server the server instance
	 * @param eventDetail the event detail field
	 * @param eventSequence the event sequence number
	 * @param rawData raw data associated with the event
	 * @return the newly created event or null if the event could not be created
	 */
	@Nullable
	XEvent createEvent(XServer server, int eventDetail, int eventSequence, ByteBuffer rawData);
}
