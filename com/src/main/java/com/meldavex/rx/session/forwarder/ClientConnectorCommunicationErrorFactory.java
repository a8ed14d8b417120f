/*
 * Supplies a new ClientConnectorCommunicationError on every call, for forwarders that report
 * communication failures through this factory.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.session.ClientConnectorCommunicationError;

class ClientConnectorCommunicationErrorFactory implements CommunicationErrorFactory {
    @Override
    public RXError getError() {
        return new ClientConnectorCommunicationError();
    }
}
