/*
 * Opens an rlogin session for a shell starter. The base class drives the connection through
 * doConnectToHost and doDisconnectFromHost, and this class supplies the host streams, user names,
 * password and connection type from its RLoginStarterConfig. The client is an RXRLoginClient,
 * which binds a local port from 1023 down to 512, and it builds its sockets through a
 * ClientSocketFactory set in the constructor.
 */
package com.meldavex.rx.service.node.xconnector.client.shell.rlogin;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.service.node.xconnector.client.ClientSocketFactory;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.shell.ShellStarterImpl;
import com.meldavex.rx.session.ClientConnector;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.bsd.RLoginClient;

// RLogin client implementation.
public class RLoginStarter extends ShellStarterImpl {

	private final RLoginStarterConfig config;
	/**
	 * One client per starter, so every connect and disconnect of this starter goes through the
	 * same instance.
	 */
	private final RLoginClient client = new RXRLoginClient();


	public RLoginStarter(ClientConnector clientConnector, RLoginStarterConfig config, int screenNumber, ClientStarterLocation location) {
		super(clientConnector, config, screenNumber, location);
		this.config = config;
		// Set before any connect, since the client creates its sockets through this factory.
		client.setSocketFactory(new ClientSocketFactory());
	}


	@Override
	protected void doConnectToHost(final InetAddress address, final IClientStarterCallback callback) throws InterruptedException, IOException {
		// 513 is the well-known rlogin port, and the connection must be open before rlogin sends
		// the user names.
		client.connect(address, 513);
		// Sends the local and remote user with terminal type vt52. The streams are handed to the
		// base class only after this handshake call.
		client.rlogin(config.getLocalUser(), config.getRemoteUser(), "vt52");
		setHostInputStream(client.getInputStream());
		setHostOutputStream(client.getOutputStream());
	}


	@Override
	protected void doDisconnectFromHost() throws IOException {
		client.disconnect();
	}


	@Override
	protected InetAddress getLocalAddress() {
		return client.getLocalAddress();
	}

	@Override
	protected String getUserName() {
		return config.getRemoteUser();
	}

	@Override
	protected CharSequence getPassword() {
		return config.getPassword();
	}

	@Override
	protected ConnectionType getConnectionType() {
		return ConnectionType.RLOGIN;
	}
}
