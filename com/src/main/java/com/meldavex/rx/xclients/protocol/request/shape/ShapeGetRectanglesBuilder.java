/*
 * Asks the server for the rectangles that make up one shape of a window and returns the reply. The
 * kind defaults to the bounding shape and can be replaced before send.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeGetRectanglesReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeGetRectanglesRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

public class ShapeGetRectanglesBuilder extends BuilderBase
{
	private final RawWINDOW windowId;
	private int kind;

	public ShapeGetRectanglesBuilder(final XServerClient client, final int windowId)
	{
		super(client);
		this.windowId = new RawWINDOW(windowId);

		this.kind = ShapeKind.BOUNDING.ordinal();
	}

	/**
	 * Takes a raw number with no check, so a value that matches no ShapeKind ordinal is sent as
	 * is.
	 */
	public ShapeGetRectanglesBuilder setKind(final int value) {
		this.kind = value;
		return this;
	}

	public RawShapeGetRectanglesReply send() {

		final RawShapeGetRectanglesRequest request = new RawShapeGetRectanglesRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				windowId, kind);

		// The cast throws ClassCastException if the client returns a reply of any other type.
		final RawShapeGetRectanglesReply reply = (RawShapeGetRectanglesReply)client.sendSynchronousRequest(request);
		return reply;
	}
}
