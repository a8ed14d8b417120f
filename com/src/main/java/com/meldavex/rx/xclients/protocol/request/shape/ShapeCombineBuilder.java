/*
 * Builds and sends a shape combine request that merges one window's shape of a given kind into
 * another window's shape using an operation. The constructor fixes both windows, both kinds and
 * the operation. Only the x and y offsets can change afterwards, through chained setters. send
 * then packs everything into one request for the client.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeCombineRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;

public class ShapeCombineBuilder extends BuilderBase
{
	private final int op;
	private final RawWINDOW dstWindowId;
	private final int dstKind;
	private final RawWINDOW srcWindowId;
	private final int srcKind;
	private int xoffset;
	private int yoffset;

	public ShapeCombineBuilder(final XServerClient client, final int srcWindowId, final ShapeKind srcKind, final ShapeOperation op, final int dstWindowId, final ShapeKind dstKind)
	{
		super(client);

		// Enums go on the wire as their ordinal, so reordering the ShapeKind or ShapeOperation
		// constants changes the numbers sent.
		this.dstKind = dstKind.ordinal();
		this.dstWindowId = new RawWINDOW(dstWindowId);

		this.srcKind = srcKind.ordinal();
		this.srcWindowId = new RawWINDOW(srcWindowId);

		this.op = op.ordinal();

		xoffset = 0;
		yoffset = 0;
	}

	public void send() {

		// The argument order differs from the constructor's: the operation and both kinds come
		// first, the destination window comes before the offsets, and the source window comes
		// last.
		final RawShapeCombineRequest request = new RawShapeCombineRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				op, dstKind, srcKind, dstWindowId, xoffset, yoffset, srcWindowId);

		client.sendRequest(request);
	}

	public ShapeCombineBuilder setXOffset(final int value) {
		this.xoffset = value;
		return this;
	}

	public ShapeCombineBuilder setYOffset(final int value) {
		this.yoffset = value;
		return this;
	}
}
