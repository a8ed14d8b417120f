/*
 * Builds XServerClient instances, either by opening a new server channel or by attaching to an
 * existing client end point. Both paths create a ThreadToExecutorBridge on the end point's
 * executor. A task on that executor connects the bridge and the end point in both directions, and
 * the bridge is then wrapped together with the connection setup reply.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.ThreadToExecutorBridge;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.xconnector.client.ScreenAddress;
import com.meldavex.rx.session.XClientEndPoint;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ShutdownRequestEnvelopeFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;

import java.nio.ByteOrder;

@SuppressWarnings("WeakerAccess")
public final class XServerClientFactory
{
	/**
	 * Single shared factory; the private constructor prevents other instances.
	 */
	private static final XServerClientFactory instance = new XServerClientFactory();

	public static XServerClientFactory getInstance()
	{
		return instance;
	}

	private XServerClientFactory() {}

	public XServerClient connect(NioExecutor screenExecutor, ScreenAddress aAddress, ByteOrder aByteOrder, byte[] aAuthName, byte[] aAuthData) throws RXException
	{
		XServerChannel channel = XServerChannelFactory.getInstance().connect(screenExecutor, aAddress, aByteOrder, aAuthName, aAuthData);
		// The calling thread's name becomes the client name given to the bridge.
		return connect(aAddress.getScreenNumber(), Thread.currentThread().getName(), aByteOrder, channel.getConnectionSetupReply(), channel);
	}

	public XServerClient connect(int screen, XClientEndPoint aEndPoint)
	{
		return connect(screen, aEndPoint.getClientName(), aEndPoint.getByteOrder(), aEndPoint.getConnectionSetupReply(), aEndPoint);
	}

	private XServerClient connect(
		final int screen,
		String aClientName,
		ByteOrder aByteOrder,
		RawConnectionSetupReply aConnectionSetupReply,
		final XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> aEndPoint
		)
	{
		NioExecutor executor = aEndPoint.getExecutor();
		// The bridge and the wiring task both need the end point's executor.
		assert executor != null;

		final ThreadToExecutorBridge<XRequestEnvelope, XResponseEnvelope> bridge = new ThreadToExecutorBridge<>(
			executor,
			new ShutdownRequestEnvelopeFactory(),
			aClientName
			);

		// Requests leaving the bridge go to the end point's request handler, and responses from
		// the end point go to the bridge's handler.
		executor.execute(new Runnable()
		{
			public void run()
			{
				bridge.setSink(aEndPoint.getRequestHandler());
				aEndPoint.setResponseSink(bridge.getHandler());
			}
		});

		return new XServerClient(screen, aByteOrder, bridge, aConnectionSetupReply);
	}
}
