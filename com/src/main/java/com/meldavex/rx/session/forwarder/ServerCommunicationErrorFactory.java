/*
 * Supplies a new ServerCommunicationError each time a communication error is requested.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.session.ServerCommunicationError;

class ServerCommunicationErrorFactory implements CommunicationErrorFactory {
    @Override
    public RXError getError() {
        return new ServerCommunicationError();
    }
}
