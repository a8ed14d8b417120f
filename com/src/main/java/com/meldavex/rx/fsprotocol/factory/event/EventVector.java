/*
 * Maps a font server event code to the factory for its event envelope. FSEventVector wraps the
 * shared instance, and FSResponseReader uses it to decode event bodies.
 */
package com.meldavex.rx.fsprotocol.factory.event;

import com.meldavex.rx.fsprotocol.envelope.event.CatalogueListNotifyEventEnvelope;
import com.meldavex.rx.fsprotocol.envelope.event.FontListNotifyEventEnvelope;
import com.meldavex.rx.fsprotocol.envelope.event.KeepAliveEventEnvelope;
import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;

public final class EventVector implements IEventVector
{
	/** The singleton instance of the event vector. */
	public static final EventVector	instance = new EventVector();

	@Override
	public IEventFactory getFactory(final FSEventCode eventCode)
	{
		switch (eventCode)
		{
			case KeepAlive: return KeepAliveEventEnvelope.factory;
			case CatalogueListNotify: return CatalogueListNotifyEventEnvelope.factory;
			case FontListNotify: return FontListNotifyEventEnvelope.factory;
		}

		// Any other code returns null, which FSResponseReader reports as a fatal
		// unrecognized-event error.
		return null;
	}
}
