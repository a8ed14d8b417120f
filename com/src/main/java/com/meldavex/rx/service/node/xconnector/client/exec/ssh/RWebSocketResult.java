package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.proxy.BidirectionalConnector;

import java.nio.channels.SocketChannel;

/**
 * Used to return a SocketChannel instance along with the associated BidirectionalConnector
 * object that it refers to; the connector is used to close down the RWeb connection
 */
public class RWebSocketResult
{
	/**
	 * Both fields are set once. The RWeb connection is torn down through connector, as
	 * RwebSocketFactory.disconnect does.
	 */
	public final SocketChannel channel;
	public final BidirectionalConnector connector;
	
	public RWebSocketResult(final SocketChannel channel, final BidirectionalConnector connector)
	{
		this.channel = channel;
		this.connector = connector;
	}
}
