/*
 * Holds a decoded poly-arc request: a drawable, a graphics context and an array of arcs. The
 * SUPERCACHE annotation lists two field sets. One includes length and arcs, and the other has only
 * opcode, did and gcid. createRealRequest wraps the record in a PolyArcRequest for a Client, and
 * traceRequestData prints the drawable, the context and the arcs in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawARC;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyArcRequest;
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
public class RawPolyArcRequest extends RawRequest {
	public @NotNull final RawDRAWABLE did;
	public @NotNull final RawGCONTEXT gcid;
	// Arc count from the length in 4-byte words: drop the 3 header words, shift left by 2 to get
	// bytes, then divide by 12 bytes per arc. A length of 9 gives (6 << 2) / 12 = 2 arcs, and any
	// leftover bytes are dropped by the integer division.
	@OBJECT_ARRAY("((that.length - 3) << 2) / 12")
	public final RawARC[] arcs;

	public RawPolyArcRequest(final int clientIndex, final long sequenceNumber, final @NotNull RawDRAWABLE did, final @NotNull RawGCONTEXT gcid, final RawARC[] arcs) {
		super(clientIndex, sequenceNumber, OpCode.POLY_ARC);
		this.did = did;
		this.gcid = gcid;
		this.arcs = arcs;
	}

	@Override
	@NotNull
	public PolyArcRequest createRealRequest(final Client client) {
		return new PolyArcRequest(client, this);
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

		RawPolyArcRequest that = (RawPolyArcRequest) o;

		if (!did.equals(that.did)) return false;
		if (!gcid.equals(that.gcid)) return false;
		// Arrays.equals compares element by element, so two requests holding distinct but equal
		// arc arrays still match. Arrays.hashCode below keeps the hash consistent with that.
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
