/*
 * An RWebTokenFactory that logs each request and passes the client's id to the
 * RWebMessageHandler's getProxyToken. It keeps no state beyond the handler and logger, so each
 * call asks the handler again.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.messages.RWebMessageHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of a RWebTokenFactory that obtains a token from the user.
 */
public class UserRWebTokenFactory implements RWebTokenFactory {

    private final Logger logger = LogManager.getLogger();

    private final RWebMessageHandler handler;

    public UserRWebTokenFactory(RWebMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    @Nullable
    public RWebToken getToken(XClientElement client) throws RXException {
        logger.debug("Requesting RWeb Proxy Token for client[id={}; name={}']'", client.getId(), client.getName());
        // The handler's result is returned unchanged, including null, as the @Nullable contract
        // allows.
        return handler.getProxyToken(client.getId());
    }
}
