/*
 * Socket factory for SSH connections that must pass through an RWeb proxy. It serves one fixed
 * backend host and port. A request for that target opens a connection to the proxy through an
 * RWebConnectionFactory and records its BidirectionalConnector, so disconnect can close every
 * connection the factory made.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.proxy.BidirectionalConnector;
import com.meldavex.rx.proxy.RWebConnectionFactory;
import com.meldavex.ssh.client.DefaultSocketFactory;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.NotNull;

/**
 * A subclass of the basic socket factory class that returns SocketChannel instances connected
 * through an RWeb proxy to the configured backend host and port
 */
public class RwebSocketFactory extends DefaultSocketFactory
{
	private final String backendHost;
	private final int backendPort;
	
	private final String proxyHost;
	private final int proxyPort;
	
	private final RWebConnectionFactory factory;
	
	/**
	 * Used to close down any active RWeb connections
	 */
	private final List<BidirectionalConnector> connectorList;
	
	@NotNull
	public static RwebSocketFactory getInstance(final String backendHost, final int backendPort, final String proxyHost, final int proxyPort)
	{
		// Uses the default RWebConnectionFactory; the seven-argument overload builds one from an
		// SSLContext, a FIPS flag and an RWeb token instead.
		final RWebConnectionFactory factory = RWebConnectionFactory.getInstance();
		
		return new RwebSocketFactory(backendHost, backendPort, proxyHost, proxyPort, factory);
	}
	
	public static RwebSocketFactory getInstance(final String backendHost, final int backendPort, final String proxyHost, final int proxyPort, 
			final SSLContext context, final boolean fips, final byte[] rwebToken)
	{
		final RWebConnectionFactory factory = RWebConnectionFactory.getInstance(context, fips, rwebToken);
		
		return new RwebSocketFactory(backendHost, backendPort, proxyHost, proxyPort, factory);
	}
	
	public RwebSocketFactory(final String backendHost, final int backendPort, final String proxyHost, final int proxyPort, final RWebConnectionFactory factory)
	{
		this.backendHost = backendHost;
		this.backendPort = backendPort;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.factory = factory;
		
		connectorList = new ArrayList<BidirectionalConnector>(2);
	}
	
	@Override
	public SocketChannel createSocketChannel(final String host, final int port) throws IOException
	{
		if (!host.equals(backendHost) || port != backendPort)
		{
			throw new IOException("Cannot make connection to " + backendHost + ":" + backendPort + " through RWeb proxy " + proxyHost + ":" + proxyPort);
		}
		else
		{
			// Only the proxy host and port go to connect; backendHost and backendPort are used
			// here only by the check above.
			final RWebSocketResult result = factory.connect(proxyHost, proxyPort);
			
			connectorList.add(result.connector);
			
			return result.channel;
		}
	}
	
	public void disconnect()
	{
		for (BidirectionalConnector connector : connectorList)
		{
			connector.close();
		}
		
		// Clearing after closing leaves the factory usable again, with later createSocketChannel
		// calls starting a fresh list.
		connectorList.clear();
	}
}
