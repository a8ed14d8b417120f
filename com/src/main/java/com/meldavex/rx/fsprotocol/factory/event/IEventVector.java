package com.meldavex.rx.fsprotocol.factory.event;

import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;

/**
 * The event vector interface is used to retrieve a raw event factory based on the event referenced by the event code.
 */
public interface IEventVector
{
	/**
	 * Create an event factory for the event code.
	 *
	 * @param eventCode The protocol event code.
	 * @return The event factory, or null if the code is not recognized.
	 */
	IEventFactory getFactory(final FSEventCode eventCode);
}
