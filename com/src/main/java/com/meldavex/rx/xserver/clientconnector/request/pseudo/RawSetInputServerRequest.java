/*
 * Selects an input server by index through a pseudo request on client index 0. It overrides
 * getRequestName to supply the fixed REQUEST_NAME, and createRealRequest binds it to a client as a
 * SetInputServerRequest. equals and hashCode cover the index together with the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.SetInputServerRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetInputServerRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
    /**
     * Returned by getRequestName below, in place of whatever the superclass would return for this
     * request.
     */
    public static final String REQUEST_NAME = "PseudoSetInputServer";

	/**
	 * Serialized as a 32-bit value; no range check is made here, so any int is stored as given.
	 */
	@INT32
	public final int inputServerIndex;

	public RawSetInputServerRequest( final int inputServerIndex ){
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetInputServer, 0L);

		this.inputServerIndex = inputServerIndex;
	}

	public int getInputServerIndex() {
		return inputServerIndex;
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSetInputServerRequest that = (RawSetInputServerRequest) obj;

		return inputServerIndex == that.inputServerIndex;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the standard 31-multiplier combination over the one field that equals checks, so
		// equal requests keep equal hashes.
		result = 31 * result + inputServerIndex;
		return result;
	}

	@Override
	public @NotNull SetInputServerRequest createRealRequest(final Client client) {
		return new SetInputServerRequest(client, this);
	}

	@Override
	protected String getRequestName() {
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
		protocolDebugBuilder.decimal("input server index", inputServerIndex);
	}
}
