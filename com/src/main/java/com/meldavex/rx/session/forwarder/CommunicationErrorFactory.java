package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.messages.RXError;

/**
 * Supplies the error to report for a communication failure.
 */
interface CommunicationErrorFactory {
    /**
     * Single abstract method, so a lambda can implement it.
     */
    RXError getError();
}
