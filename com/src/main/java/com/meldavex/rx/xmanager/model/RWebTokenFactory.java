package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;

/**
 * Callback used to obtain an RWebToken
 */
public interface RWebTokenFactory {
    /**
     * Obtains the RWeb Proxy Token token for the specified client.
     *
     * @param client    Client for which the token is required
     * @return          Token, if available.  May be null.
     *
     * @throws com.meldavex.rx.messages.RXException
     */
    public RWebToken getToken(XClientElement client) throws RXException;

}
