/*
 * Gets an RWeb proxy token for an X client by passing the client's id, name, host, SSH port, and
 * RWeb proxy host and port from its SSH config to the message handler.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.messages.RWebMessageHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdminRWebTokenFactory implements RWebTokenFactory {
    private static final Logger logger = LogManager.getLogger();
    private final RWebMessageHandler handler;

    public AdminRWebTokenFactory(RWebMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public RWebToken getToken(XClientElement client) throws RXException {
        logger.debug("Requesting RWeb Proxy Token for client[id={}; name={}']'", client.getId(), client.getName());
        // The client must carry an SSH config; if getSshConfig returns null, the getPort call
        // below throws a NullPointerException.
        SshConfigElement ssh = client.getSshConfig();
        return handler.getProxyToken(
                client.getId(),
                client.getName(),
                client.getHost(),
                ssh.getPort(),
                ssh.getRwebProxyHost(),
                ssh.getRwebProxyPort()
        );
    }
}
