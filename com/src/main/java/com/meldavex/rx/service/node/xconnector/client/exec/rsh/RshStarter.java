/*
 * Runs one remote command over the BSD rsh protocol for the exec starter base class, sharing a
 * single RXRshClient across connect, execute and disconnect. No password is sent: the local and
 * remote user names from RshStarterConfig identify the caller, and getUserName reports the remote
 * user. The command's output stream is handed to the base class after the command is sent, so
 * connect must come first.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.rsh;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.service.node.xconnector.client.ClientSocketFactory;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.CompiledCommand;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterImpl;
import com.meldavex.rx.session.ClientConnector;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;

import org.apache.commons.net.bsd.RCommandClient;

/**
 * RSH protocol (rsh) implementation of the ExecStarter interface.
 *
 */
public class RshStarter extends ExecStarterImpl
{
	private final RshStarterConfig config;

	/**
	 * RXRshClient picks the local port itself, searching from 1023 down to 512 and throwing
	 * BindException if none binds.
	 */
	private final RCommandClient client = new RXRshClient();

	public RshStarter(final ClientConnector clientConnector,
	                  final RshStarterConfig config,
	                  final int screenNumber,
	                  final ClientStarterLocation mapping)
	{
		super(clientConnector, config, screenNumber, mapping);
		this.config = config;
		client.setSocketFactory(new ClientSocketFactory());
	}

	@Override
	protected void doConnectToHost(final InetAddress address,
	                               final IClientStarterCallback callback) throws IOException
	{
		// Goes through RXRshClient's connect override, so the local side binds a port in the range
		// 512 to 1023.
		client.connect(address);
	}

	@Override
	protected void doExecuteCommand(final CompiledCommand compiledCommand) throws IOException
	{
		// The command text is decoded with the JVM default charset before it is sent.
		client.rcommand(config.getLocalUser(), config.getRemoteUser(),
		                compiledCommand.getBytesAsString(Charset.defaultCharset().name()));
		setStdOutInputStream(client.getInputStream());
	}

	@Override
	protected void doDisconnectFromHost() throws IOException
	{
		client.disconnect();
	}

	@Override
	protected InetAddress getLocalAddress()
	{
		return client.getLocalAddress();
	}

	@Override
	protected String getUserName()
	{
		return config.getRemoteUser();
	}

	@Override
	protected ConnectionType getConnectionType()
	{
		return ConnectionType.RSH;
	}
}
