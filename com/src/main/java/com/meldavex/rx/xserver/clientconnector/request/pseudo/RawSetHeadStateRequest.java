/*
 * Sets the headless state through a pseudo request on client index 0, holding one XBoolean-tagged
 * int. createRealRequest passes this object to a SetHeadStateRequest, while tracing, equals and
 * hashCode read the headless field.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetHeadStateRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetHeadStateRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
	/**
	 * A raw int, not a Java boolean; the trace treats any non-zero value as true.
	 */
	@ENUM(XBoolean.class)
	public final int headless;

	@PAD8(3)
	private static final int pad = 0;

	public RawSetHeadStateRequest(final int headless){
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetHeadState, 0L);

		this.headless = headless;
	}

	@Override
	public @NotNull Request createRealRequest(final Client client) {
		return new SetHeadStateRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
		// Prints a boolean derived from the raw value, so a value of 1 and a value of 2 both trace
		// as true.
		protocolDebugBuilder.tboolean("headless", headless != 0 );
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSetHeadStateRequest that = (RawSetHeadStateRequest) obj;

		// Compares the raw int, so headless values of 1 and 2 are unequal even though both trace
		// as true.
		return headless == that.headless;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + headless;
		return result;
	}
}
