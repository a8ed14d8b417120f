/*
 * Runs one remote command over the BSD rexec protocol for the exec starter base class. One
 * RExecClient is shared by three steps: doConnectToHost opens the connection, doExecuteCommand
 * sends user, password and command and hands the output stream to the base class, and
 * doDisconnectFromHost closes it. The command can therefore only be sent after connect and before
 * disconnect. Credentials come from the RExecStarterConfig given at construction.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.rexec;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.ClientSocketFactory;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.CompiledCommand;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterImpl;
import com.meldavex.rx.session.ClientConnector;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;

import org.apache.commons.net.bsd.RExecClient;

/**
 * REXEC protocol (<code>rexec</code>) implementation of the ExecStarter interface.
 *
 */
public class RExecStarter extends ExecStarterImpl
{
	private final RExecStarterConfig config;

	private final RExecClient client = new RExecClient();

	public RExecStarter(final ClientConnector clientConnector,
	                    final RExecStarterConfig config,
	                    final int screenNumber,
	                    final ClientStarterLocation mapping)
	{
		super(clientConnector, config, screenNumber, mapping);
		this.config = config;
		// Set before any connect, so every socket the client opens comes from ClientSocketFactory.
		client.setSocketFactory(new ClientSocketFactory());
	}

	@Override
	protected void doConnectToHost(final InetAddress address,
	                               final IClientStarterCallback callback) throws IOException
	{
		// Connects to the library's default rexec port; the callback is not used here.
		client.connect(address);
	}

	@Override
	protected void doExecuteCommand(final CompiledCommand compiledCommand) throws IOException
	{
		// The command bytes are decoded with the JVM default charset, so the text sent depends on
		// the platform default; the password is turned into a String for the library call.
		client.rexec(config.getUser(), SensitiveCharSequence.getString(config.getPassword()),
		             compiledCommand.getBytesAsString(Charset.defaultCharset().name()));
		// The client exposes the command's output stream only once rexec has returned.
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
		return config.getUser();
	}

	@Override
	protected CharSequence getPassword()
	{
		return config.getPassword();
	}

	@Override
	protected ConnectionType getConnectionType()
	{
		return ConnectionType.REXEC;
	}
}
