/*
 * Sends a shape input-selected query for one window and returns the reply cast to its raw reply
 * type. The window id is the only state, and send can be called more than once, each time taking
 * the client's next sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeInputSelectedReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeInputSelectedRequest;

public class ShapeInputSelectedBuilder extends BuilderBase
{
	private final RawWINDOW windowId;

	public ShapeInputSelectedBuilder(final XServerClient client, final int windowId)
	{
		super(client);
		this.windowId = new RawWINDOW(windowId);
	}

	public RawShapeInputSelectedReply send() {

		final RawShapeInputSelectedRequest request = new RawShapeInputSelectedRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				windowId);

		final RawShapeInputSelectedReply reply = (RawShapeInputSelectedReply)client.sendSynchronousRequest(request);
		return reply;
	}
}
