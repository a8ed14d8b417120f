package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;

import java.util.UUID;

/**
 * The clientFactory is responsible for locating, connecting to and instantiating session servers, or for instantiating a new local copy for local components.
 *
 * To create a new client, use a ClientConnectorFactory.
 *
 * The impl is local or remote.
 */
public interface ClientConnectorComponentFactory extends ComponentFactory {
    /**
     * Create the server's end point from a locator call to the server, responding to a new session request.
     * 
     * The clientConnector will create and listen on the location supplied in the ForwarderAddress.
     * It will then call this method over rmi to create the server (via a live session - so that the server has proper context).
     * The server will respond by creating the server's end, and the forwarder.
     * The forwarder will then connect to the client's listener.
     * If the connection times out the rmi times out and fails.
     *
     * For security, create the listener for a specific client hostname.
     *
     * @param address specifies the client's channel to receive connections at this forwarder address
     *                additionally, specifies the server channel location to connect to (int the onetwo,rx,service address) and nodeInfo
     * @param serverIndex specifies the specific index in the server's (client)connectiorCollection that the server's connection should use
     * @param clientId the id of the client; used for validation
     * @param sessionDefinitionId the session definition id
     * @param sessionId the sessionId; used for validation
     *
     * @throws RXException if a connection can't be made or a channel is busy etc
     * @throws InvocationException if an RMI error occurs
     */
    public abstract void createClientConnectorForRemoteSession(ForwarderAddress address, int serverIndex, UUID clientId, UUID sessionDefinitionId, UUID sessionId) throws InvocationException, RXException;

}
