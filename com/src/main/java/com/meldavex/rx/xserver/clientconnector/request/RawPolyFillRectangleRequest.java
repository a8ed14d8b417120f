/*
 * Holds a decoded fill-rectangle request whose rectangles are kept as one flat short array, four
 * values per rectangle, rather than as objects. The compress options of that array name a
 * RawRECTANGLE type, the cache and the names labels. Of the two SUPERCACHE field sets, one
 * includes rects and the other stops at gcid. createRealRequest wraps the record in a
 * PolyFillRectangleRequest for a Client, and traceRequestData renders the flat array through
 * LISTofRECTANGLE.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyFillRectangleRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE(
		{@FIELDSET({"opcode","length","did","gcid","rects"}),
		 @FIELDSET({"opcode","length","did","gcid"})
		}
)
public class RawPolyFillRectangleRequest extends RawRequest {
	// One label per value of a rectangle, in the order x, y, width, height, matching how the flat
	// rects array is laid out. It is referenced by name from the compress options of rects.
	public static final String[] names = new String[] {
			"RawPolyFillRectangleRequest.rects.x",
			"RawPolyFillRectangleRequest.rects.y",
			"RawPolyFillRectangleRequest.rects.width",
			"RawPolyFillRectangleRequest.rects.height"
	};
	public @NotNull final RawDRAWABLE did;
	public @NotNull final RawGCONTEXT gcid;
	// Count of shorts, not rectangles: drop the 3 header words, take each 2 words as one rectangle
	// of four INT16 values, then multiply by 4. A length of 7 gives (4 >> 1) << 2 = 8 shorts, or
	// two rectangles; an odd leftover word is dropped by the shift.
	public @OBJECT_ARRAY(value = "((that.length - 3) >> 1) << 2", compressOptions = "(com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE) null, cache, RawPolyFillRectangleRequest.names", rawType = WireTypeEnum.INT16) final short[] rects;

	public RawPolyFillRectangleRequest(final int clientIndex, final long sequenceNumber, final @NotNull RawDRAWABLE did, final @NotNull RawGCONTEXT gcid, final short[] rects) {
		super(clientIndex, sequenceNumber, OpCode.POLY_FILL_RECTANGLE);

		this.did = did;
		this.gcid = gcid;
		this.rects = rects;
	}

	@Override
	public PolyFillRectangleRequest createRealRequest(final Client client) {
		return new PolyFillRectangleRequest(client, this);
	}

	@Override
	public void traceRequestData(@SuppressWarnings("NullableProblems") final @NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		did.debugString(protocolDebugBuilder);
		gcid.debugString(protocolDebugBuilder);
		protocolDebugBuilder.description("rectangles", new LISTofRECTANGLE(rects).toString());
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawPolyFillRectangleRequest that = (RawPolyFillRectangleRequest) o;

		if (!did.equals(that.did)) return false;
		if (!gcid.equals(that.gcid)) return false;
		// Arrays.equals compares the shorts by content and in order, so the same rectangles listed
		// in another order make the requests unequal.
		return Arrays.equals(rects, that.rects);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + did.hashCode();
		result = 31 * result + gcid.hashCode();
		result = 31 * result + Arrays.hashCode(rects);
		return result;
	}
}
