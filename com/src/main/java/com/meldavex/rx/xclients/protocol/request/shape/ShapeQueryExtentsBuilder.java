/*
 * Sends a shape extents query for one window and returns the client's reply, cast to the raw
 * extents reply type.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryExtentsReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeQueryExtentsRequest;

public class ShapeQueryExtentsBuilder extends BuilderBase
{
	private final RawWINDOW windowId;

	public ShapeQueryExtentsBuilder(final XServerClient client, final int windowId)
	{
		super(client);
		this.windowId = new RawWINDOW(windowId);
	}

	public RawShapeQueryExtentsReply send() {

		final RawShapeQueryExtentsRequest request = new RawShapeQueryExtentsRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				windowId);
		// A reply object of any other class makes this cast throw ClassCastException.
		final RawShapeQueryExtentsReply reply = (RawShapeQueryExtentsReply)client.sendSynchronousRequest(request);
		return reply;
	}
}
