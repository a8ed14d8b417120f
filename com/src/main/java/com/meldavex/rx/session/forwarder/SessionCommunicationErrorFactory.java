/*
 * Supplies a new SessionCommunicationError each time a communication error is requested.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.session.SessionCommunicationError;

class SessionCommunicationErrorFactory implements CommunicationErrorFactory {
    @Override
    public RXError getError() {
        return new SessionCommunicationError();
    }
}
