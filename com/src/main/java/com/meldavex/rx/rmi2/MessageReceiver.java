package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.envelope.Envelope;

/**
 * A receiver (or "listener") for messages.
 *
 */
interface MessageReceiver<MessageType extends Envelope> {
    /**
     * Indicate that the specified message has been received.
     *
     * @param message the received message
     */
    void receive(MessageType message);
}
