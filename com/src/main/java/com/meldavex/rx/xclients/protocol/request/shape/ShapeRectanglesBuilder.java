/*
 * Builds a shape rectangles request that sets or combines a window's shape from an array of
 * rectangles. The window and the array are fixed at construction. Kind, operation, offsets and
 * ordering default to bounding, set, 0, 0 and unsorted, and chained setters can change each of
 * them before send packs them into one request.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeRectanglesRequest;
import com.meldavex.rx.xserver.dix.structures.ClipOrdering;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;

public class ShapeRectanglesBuilder extends BuilderBase
{
	private final RawWINDOW windowId;
	private int kind;
	private int op;
	private int xoffset;
	private int yoffset;
	private final RawRECTANGLE[] rects;
	private int order;

	public ShapeRectanglesBuilder(final XServerClient client, final int windowId, final RawRECTANGLE[] pRects)
	{
		super(client);

		this.windowId = new RawWINDOW(windowId);
		this.kind = ShapeKind.BOUNDING.ordinal();
		this.op = ShapeOperation.SET.ordinal();
		this.xoffset = 0;
		this.yoffset = 0;
		// The array is kept by reference, not copied, so any edits the caller makes to it before
		// send appear in the sent request; a null array is passed through unchanged.
		this.rects = pRects;
		this.order = ClipOrdering.UnSorted.ordinal();
	}

	public ShapeRectanglesBuilder setKind(final int value) {
		this.kind = value;
		return this;
	}

	public ShapeRectanglesBuilder setOp(final int value) {
		this.op = value;
		return this;
	}

	public ShapeRectanglesBuilder setXOffset(final int value) {
		this.xoffset = value;
		return this;
	}

	public ShapeRectanglesBuilder setYOffset(final int value) {
		this.yoffset = value;
		return this;
	}

	public ShapeRectanglesBuilder setOrder(final int value) {
		this.order = value;
		return this;
	}

	public void send() {

		// Order goes after the operation and kind and before the window, which is not the order
		// the fields are declared in.
		final RawShapeRectanglesRequest request = new RawShapeRectanglesRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				op, kind, order, windowId, xoffset, yoffset, rects);

		client.sendRequest(request);
	}
}
