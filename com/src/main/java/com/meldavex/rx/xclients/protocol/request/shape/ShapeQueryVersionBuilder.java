/*
 * Sends a shape version query, which carries nothing but the client index and sequence number, and
 * returns the reply. Implementing IQueryVersionReplyBuilder with the shape reply type lets code
 * that works through that interface get a RawShapeQueryVersionReply from send without its own
 * cast.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeQueryVersionRequest;

public class ShapeQueryVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawShapeQueryVersionReply>
{
	public ShapeQueryVersionBuilder(final XServerClient client)
	{
		super(client);
	}

	@Override
	public RawShapeQueryVersionReply send() {

		final RawShapeQueryVersionRequest request = new RawShapeQueryVersionRequest(client.getClientIndex(), client.getNextSequenceNumber());
		final RawShapeQueryVersionReply reply = (RawShapeQueryVersionReply)client.sendSynchronousRequest(request);
		return reply;
	}

}
