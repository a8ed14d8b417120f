/*
 * Models the reply to the SHAPE QueryExtents request: two XBoolean flags for the bounding and clip
 * shapes, 16 bits of padding, a rectangle for each shape's extents, and 32 bits of trailing
 * padding. The class does not override getDetail, so none of its values are placed in the header's
 * detail byte. equals and hashCode accept null rectangles, but debugReplyData needs both
 * rectangles to be non-null.
 */
package com.meldavex.rx.xserver.clientconnector.reply.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(minorOpCodeClass = "com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode", minorOpcode = "SHAPEQueryExtents", value = OpCode.SHAPE)
public class RawShapeQueryExtentsReply extends RawShapeReply {

	@ENUM(XBoolean.class)
	public final int boundingShaped;

	@ENUM(XBoolean.class)
	public final int clipShaped;

	/**
	 * This padding follows the two flags; like the second padding field it is static, so it adds
	 * nothing to equality or the hash.
	 */
	@PAD16
	private static final int pad1 = 0;

	/**
	 * These may be null as far as equals and hashCode are concerned, and a null value hashes to 0.
	 */
	public final RawRECTANGLE boundingExtents;
	public final RawRECTANGLE clipExtents;

	@PAD32()
	private static final int pad2 = 0;

	public RawShapeQueryExtentsReply(int clientIndex, long sequenceNumber, int boundingShaped, int clipShaped, RawRECTANGLE boundingExtents, RawRECTANGLE clipExtents) {
		super(clientIndex, sequenceNumber);
		this.boundingShaped = boundingShaped;
		this.clipShaped = clipShaped;
		this.boundingExtents = boundingExtents;
		this.clipExtents = clipExtents;
	}

	@Override
	public ShapeOpCode getMinorOpCode() {
		return ShapeOpCode.SHAPEQueryExtents;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawShapeQueryExtentsReply that = (RawShapeQueryExtentsReply) o;

		// For each rectangle, two nulls count as equal and a null never equals a non-null value;
		// otherwise RawRECTANGLE.equals decides.
		return boundingShaped == that.boundingShaped
			&& clipShaped == that.clipShaped
			&& (boundingExtents != null ? boundingExtents.equals(that.boundingExtents) : that.boundingExtents == null)
			&& (clipExtents != null ? clipExtents.equals(that.clipExtents) : that.clipExtents == null);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + boundingShaped;
		result = 31 * result + clipShaped;
		result = 31 * result + (boundingExtents != null ? boundingExtents.hashCode() : 0);
		result = 31 * result + (clipExtents != null ? clipExtents.hashCode() : 0);
		return result;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.enumeration("bounding shaped", boundingShaped, XBoolean.class);
		t.enumeration("clip shaped", clipShaped, XBoolean.class);
		// debugReplyData calls toString on both extents without a null check, so it needs both to
		// be non-null or it throws a NullPointerException.
		t.description("bounding extents", boundingExtents.toString());
		t.description("clip extents", clipExtents.toString());
	}
}
