/*
 * Contract for a connector that accepts clients. It exposes its id and a lock for starting
 * clients, chooses display addresses for local or remote peers, reports connection state to
 * listeners, manages authorizations and forwards request envelopes.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;

import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public interface ClientConnector
{
   UUID getClientConnectorId();

   ReentrantLock getClientStarterLock();

   DisplayAddress getBestDisplayForRemoteAddress(final InetAddress remote);
   DisplayAddress getBestDisplayForLocalAddress(final InetAddress address);

   /**
    * AbstractClientConnector fixes both flags at construction.
    */
   boolean isAllowRemoteConnections();
   boolean isUserAuthEnabled();

   boolean isClientConnected();
   void addConnectionListener(ConnectionListener listener);
   void removeConnectionListener(ConnectionListener listener);

   Authorization generateAuthorization();
   void addAuthorization(Authorization authorization);
   void addAuthorization(InetAddress address);

   void sendRequest(XRequestEnvelope requestEnvelope);
}
