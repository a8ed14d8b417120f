/*
 * Builds a shape mask request that applies a pixmap to a window's shape. The window and pixmap are
 * fixed at construction. Kind, operation and offsets start at bounding, set, 0 and 0, and chained
 * setters may override them before send passes everything to the client as one request.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeMaskRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;

public class ShapeMaskBuilder extends BuilderBase
{
	private final RawWINDOW windowId;
	private int kind;
	private int op;
	private int xoffset;
	private int yoffset;
	private final RawPIXMAP pid;

	public ShapeMaskBuilder(final XServerClient client, final int windowId, final int pixmapId)
	{
		super(client);
		this.windowId = new RawWINDOW(windowId);
		this.kind = ShapeKind.BOUNDING.ordinal();
		this.op = ShapeOperation.SET.ordinal();
		this.xoffset = 0;
		this.yoffset = 0;
		this.pid = new RawPIXMAP(pixmapId);
	}

	/**
	 * The kind and operation setters accept raw ints, so values outside the enum ordinals pass
	 * through unchecked.
	 */
	public ShapeMaskBuilder setKind(final int value) {
		this.kind = value;
		return this;
	}

	public ShapeMaskBuilder setOp(final int value) {
		this.op = value;
		return this;
	}

	public ShapeMaskBuilder setXOffset(final int value) {
		this.xoffset = value;
		return this;
	}

	public ShapeMaskBuilder setYOffset(final int value) {
		this.yoffset = value;
		return this;
	}

	public void send() {

		// The pixmap id goes last, after the window and the offsets.
		final RawShapeMaskRequest request = new RawShapeMaskRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				op, kind, windowId, xoffset, yoffset, pid);

		client.sendRequest(request);
	}
}
