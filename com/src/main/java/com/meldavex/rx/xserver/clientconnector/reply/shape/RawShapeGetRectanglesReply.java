/*
 * Models the reply to the SHAPE extension's GetRectangles request: an ordering value, a rectangle
 * count, padding and the rectangles themselves. Field annotations declare each field's protocol
 * type, and the array's annotation names nRects as its length. The ordering value is not written
 * in the body; getDetail returns it as the header's detail byte. equals and hashCode cover the
 * ordering, the count and the rectangle contents on top of the base reply's state. The two debug
 * methods split the output: the count and rectangles go to the data section, and the ordering goes
 * to the detail section.
 */
package com.meldavex.rx.xserver.clientconnector.reply.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOrdering;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(minorOpCodeClass = "com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode", minorOpcode = "SHAPEGetRectangles", value = OpCode.SHAPE)
public class RawShapeGetRectanglesReply extends RawShapeReply {

	@DETAIL
	public final int ordering;

	@CARD32
	public final int nRects;

	@PAD8(20)
	public static final int pad = 0;

	/**
	 * The constructor stores nRects and rects separately and never checks one against the other,
	 * so callers must pass a count equal to rects.length for the length expression to match the
	 * array.
	 */
	@OBJECT_ARRAY("that.nRects")
	public final RawRECTANGLE[] rects;

	public RawShapeGetRectanglesReply(int clientIndex, long sequenceNumber, int ordering, int nRects, RawRECTANGLE[] rects) {
		super(clientIndex, sequenceNumber);
		this.ordering = ordering;
		this.nRects = nRects;
		this.rects = rects;
	}

	@Override
	public ShapeOpCode getMinorOpCode() {
		return ShapeOpCode.SHAPEGetRectangles;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawShapeGetRectanglesReply that = (RawShapeGetRectanglesReply) o;

		// Arrays.equals compares element by element, so two replies holding distinct arrays with
		// equal rectangles in the same order are equal.
		return nRects == that.nRects
			&& ordering == that.ordering
			&& Arrays.equals(rects, that.rects);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + ordering;
		result = 31 * result + nRects;
		// A null array contributes 0, which keeps hashCode consistent with equals, since
		// Arrays.equals treats two null arrays as equal.
		result = 31 * result + (rects != null ? Arrays.hashCode(rects) : 0);
		return result;
	}

	@Override
	public byte getDetail() {
		// The cast keeps only the low 8 bits of ordering; for example, 258 would become 2.
		return (byte)ordering;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("nrects", nRects);
		t.array("rectangles", rects);
	}

	@Override
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
		// The ordering is printed by its ShapeOrdering name rather than as a raw number.
		t.enumeration("ordering", ordering, ShapeOrdering.class);
	}
}
