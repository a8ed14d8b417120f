/*
 * Builds the server's own client by passing 0 and a true flag to Client, then setting the resource
 * manager's fake client ID to minFakeID.
 */
package com.meldavex.rx.xserver.dix.client;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;

/**
 * Represents the server client.
 *
 */
public class ServerClient extends Client {

	public ServerClient( final XServer server, final int minFakeID )
	{
		super( 0, true, server, null );
		getResourceManager().setFakeClientID( minFakeID );
	}
}
