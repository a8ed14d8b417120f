/*
 * Holds one decoded SHAPE Rectangles request: an operation, a kind, an ordering byte, the target
 * window, an x/y offset and a list of rectangles whose count comes from the request length. The
 * field annotations mark the wire type of each value, including one pad byte after the ordering.
 * createRealRequest passes the whole object and the owning Client to ShapeRectanglesRequest.
 * traceExtensionRequestData prints the values for protocol debugging, and equals and hashCode
 * compare them by value on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeRectanglesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code RawShapeRectanglesRequest} class represents a ShapeRectangles request on the wire.
 */
public class RawShapeRectanglesRequest extends RawExtensionRequest<ShapeOpCode> {
	/**
	 * One of the values from {@link ShapeOperation}.
	 */
	@CARD8() public final int op;
	/**
	 * One of the values from {@link ShapeKind}.
	 */
	@CARD8() public final int kind;
	/**
	 * Compared in equals and mixed into hashCode, but not printed by traceExtensionRequestData.
	 */
	@CARD8() public final int order;
	/**
	 * Static, so it only marks a single pad byte in the layout and belongs to no instance; equals
	 * and hashCode never read it.
	 */
	@PAD8()  private static final int pad1 = 0;

	/**
	 * Define the destination {@link com.meldavex.rx.xserver.resources.Window} for the operation.
	 */
	public final RawWINDOW windowId;
	/**
	 * Define the destination offset within the Window.
	 */
	@INT16() public final int xoffset;
	/**
	 * Define the destination offset within the Window.
	 */
	@INT16() public final int yoffset;
	/**
	 * An array of {@link RawRECTANGLE}s that are to undergo the indicated shaping operation.
	 */
	@OBJECT_ARRAY(value = "Math.max((that.length - 4) >> 1, 0)") public final RawRECTANGLE[] rects;

	/**
	 * Stores every argument as given, and rects is kept by reference rather than copied. When
	 * decoding, the rects count is (length - 4) >> 1, with the length in 4-byte units: four units
	 * of fixed header and two per rectangle. A length of 10 yields 3 rectangles, and Math.max
	 * turns any length under 4 into 0.
	 */
	public RawShapeRectanglesRequest(final int clientIndex, final long sequenceNumber, final int op, final int kind, final int order, final RawWINDOW windowId, final int xoffset, final int yoffset, final RawRECTANGLE[] rects) {
		super(clientIndex, OpCode.SHAPE, ShapeOpCode.SHAPERectangles, sequenceNumber);
		this.op = op;
		this.kind = kind;
		this.order = order;
		this.windowId = windowId;
		this.xoffset = xoffset;
		this.yoffset = yoffset;
		this.rects = rects;
	}

	/**
	 * Hands this raw object itself to ShapeRectanglesRequest, along with the client.
	 */
	@NotNull
	@Override
	public ShapeRectanglesRequest createRealRequest(final Client client) {
		return new ShapeRectanglesRequest(client, this);
	}

	/**
	 * Prints operation and kind by their enum names, then the window, the offsets and the
	 * rectangle array; order is skipped.
	 */
	@Override
	protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.enumeration("operation", op, ShapeOperation.class);
		protocolDebugBuilder.enumeration("kind", kind, ShapeKind.class);
		windowId.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("xoffset", xoffset);
		protocolDebugBuilder.decimal("yoffset", yoffset);
		protocolDebugBuilder.array("rectangles", rects);
	}

	/**
	 * Requires an exact class match, so a subclass instance never equals this one. rects are
	 * compared element by element, and a null windowId equals only another null windowId.
	 */
	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawShapeRectanglesRequest that = (RawShapeRectanglesRequest) o;

		if (kind != that.kind) return false;
		if (op != that.op) return false;
		if (order != that.order) return false;
		if (xoffset != that.xoffset) return false;
		if (yoffset != that.yoffset) return false;
		if (!Arrays.equals(rects, that.rects)) return false;
		if (windowId != null ? !windowId.equals(that.windowId) : that.windowId != null) return false;

		return true;
	}

	/**
	 * Folds in the same fields that equals checks, multiplying by 31 at each step, so equal
	 * requests hash alike; a null windowId or rects contributes 0.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + op;
		result = 31 * result + kind;
		result = 31 * result + order;
		result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
		result = 31 * result + xoffset;
		result = 31 * result + yoffset;
		result = 31 * result + (rects != null ? Arrays.hashCode(rects) : 0);
		return result;
	}
}
