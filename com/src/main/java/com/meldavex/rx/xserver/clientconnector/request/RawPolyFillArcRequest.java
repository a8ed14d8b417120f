/*
 * Holds a decoded poly-fill-arc request: a drawable, a graphics context and an array of arcs to
 * fill. Its SUPERCACHE field sets match the poly-arc form: one with length and arcs, one with only
 * opcode, did and gcid. createRealRequest wraps it in a PolyFillArcRequest for a Client, and
 * traceRequestData prints drawable, context and arcs in order. equals and hashCode compare the arc
 * array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawARC;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyFillArcRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE(
		{@FIELDSET({"opcode","length","did","gcid","arcs"}),
		 @FIELDSET({"opcode","did","gcid"})
		}
)
public class RawPolyFillArcRequest extends RawRequest {
	// Header size in bytes, the same 3 words the poly-arc count subtracts, used here by name in
	// the arc count expression.
	public static final int sz_xPolyFillArcReq = 12;
	public @NotNull
	final RawDRAWABLE did;
	public @NotNull
	final RawGCONTEXT gcid;
	// This count converts the word length to bytes first, then removes the 12-byte header and
	// divides by RawARC.sz_xArc. A length of 9 words leaves 36 - 12 = 24 bytes of arcs.
	public @OBJECT_ARRAY("((that.length << 2) - RawPolyFillArcRequest.sz_xPolyFillArcReq) / RawARC.sz_xArc") final RawARC[] arcs;

	public RawPolyFillArcRequest(final int clientIndex, final long sequenceNumber, final @NotNull RawDRAWABLE did, final @NotNull RawGCONTEXT gcid, final RawARC[] arcs) {
		super(clientIndex, sequenceNumber, OpCode.POLY_FILL_ARC);
		this.did = did;
		this.gcid = gcid;
		this.arcs = arcs;
	}

	@Override
	@NotNull
	public PolyFillArcRequest createRealRequest(final Client client) {
		return new PolyFillArcRequest(client, this);
	}

	@Override
	public void traceRequestData(@SuppressWarnings("NullableProblems") final @NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		did.debugString(protocolDebugBuilder);
		gcid.debugString(protocolDebugBuilder);
		RawARC.debugArcArray(protocolDebugBuilder, arcs);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawPolyFillArcRequest that = (RawPolyFillArcRequest) o;

		if (!did.equals(that.did)) return false;
		if (!gcid.equals(that.gcid)) return false;
		// Content comparison through Arrays.equals, mirrored by Arrays.hashCode below, so equal
		// arcs in separate arrays count as the same request.
		return Arrays.equals(arcs, that.arcs);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + did.hashCode();
		result = 31 * result + gcid.hashCode();
		result = 31 * result + Arrays.hashCode(arcs);
		return result;
	}
}
