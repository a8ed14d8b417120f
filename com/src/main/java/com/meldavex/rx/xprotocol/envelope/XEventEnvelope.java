package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

/**
 * Envelope superclass for an X event messages.
 * <p>
 * An X event message consists of a fixed length header plus a variable number of pad bytes used to make
 * the entire message a multiple of 4 bytes. Length fields in the header of the form <i>fieldname</i><tt>_len</tt>
 * are in units of 4-byte words.
 */
public abstract class XEventEnvelope<EventType extends RawEvent> extends XResponseEnvelope<EventType>
{

	protected XEventEnvelope(EventType event, int serverIndex)
	{
		super(event, serverIndex);
	}


	/**
	 * Subclasses report the event's fixed length here, apart from any pad bytes.
	 */
	public abstract int getFixedSize();


	@SuppressWarnings("UnnecessaryLocalVariable")
	public final RawEvent getEvent()
	{
		// Widens the typed response to RawEvent for callers that do not know the concrete event
		// type.
		RawEvent event = response;
		return event;
	}
}
