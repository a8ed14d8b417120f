package com.meldavex.rx.fsprotocol.factory.event;

import com.meldavex.rx.fsprotocol.envelope.event.FSEventEnvelope;
import com.meldavex.rx.fsprotocol.raw.event.RawFontServerEvent;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * The event factory is used to translate from the network-level object to and from sequences of raw bytes. Raw objects on the opposite side may receive bytes in arbitrary fragments and sizes.
 *
 * @param <EventType> The raw event that the factory reads from a {@link XByteBuffer} parameter.
 */
public interface IEventFactory<EventType extends RawFontServerEvent>
{
	/**
	 * Construct a new envelope for an event based on its raw representation.
	 *
	 * @param sequenceNumber The sequence number of the event.
	 * @param request The raw event.
	 * @return The event envelope.
	 */
	FSEventEnvelope<EventType> create(final long sequenceNumber, final EventType request);

	/**
	 * Read an event from a contiguous buffer. The caller is responsible for allocating the buffer.
	 *
	 * @param sequenceNumber The event sequence number.
	 * @param length The length, in quads, of the event.
	 * @param data The buffer. The limit is set to the end of the event.
	 * @return The event envelope.
	 */
	FSEventEnvelope<EventType> readBody(final long sequenceNumber, final int length, final XByteBuffer data);
}
