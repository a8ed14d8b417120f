package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

/**
 * Interface to describe the API for translating an event from an old factory to a new representation.
 *
 */
public interface IEventTranslator {

	/**
	 * @return A factory for parsing the old format of this event
	 */
	IEventFactory getOldFactory();

	/**
	 * @return A factory for producing the new format of this event
	 */
	IEventFactory getNewFactory();

	/**
	 * Translate the old format event to the new format
	 * @param rawEvent The event in old form
	 * @return The event in new form
	 */
	RawEvent translate(RawEvent rawEvent);
}
