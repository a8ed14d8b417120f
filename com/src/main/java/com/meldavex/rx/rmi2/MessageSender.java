package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.envelope.Envelope;

/**
 * A sender for messages.
 *
 * <p>Note that this interface does not support returning a response to a particular sent message.
 */
interface MessageSender<MessageType extends Envelope> {
    /**
     * Send the specified message.
     *
     * @param message the message to send
     */
    void send(MessageType message);
}
