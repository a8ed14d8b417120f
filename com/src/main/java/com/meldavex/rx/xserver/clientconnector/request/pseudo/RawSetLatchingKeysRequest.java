/*
 * Sets latching-key behaviour for a root window through a pseudo request on client index 0,
 * carrying the window plus two XBoolean flags for Caps Lock and key release. createRealRequest
 * binds it to a client as a SetLatchingKeysRequest, and getRequestName returns the fixed
 * REQUEST_NAME. equals, hashCode and the trace all read the same three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetLatchingKeysRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetLatchingKeysRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
    public static final String REQUEST_NAME = "PseudoSetLatchingKeys";

	/**
	 * Has no serialization annotation, unlike the int fields; equals and hashCode both accept null
	 * here.
	 */
	public final RawWINDOW root;
	/**
	 * A raw int holding an XBoolean value, as is releaseKeys below. The trace shows any non-zero
	 * value as true, while equals compares the raw ints.
	 */
	@ENUM(XBoolean.class)
	public final int capsLockSet;
	@ENUM(XBoolean.class)
	public final int releaseKeys;
	@PAD8(2)
	private static final int pad = 0;

	public RawSetLatchingKeysRequest( final RawWINDOW root, final int capsLockSet, final int releaseKeys ){
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetLatchingKeys, 0L);

		this.root = root;
		this.capsLockSet = capsLockSet;
		this.releaseKeys = releaseKeys;
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSetLatchingKeysRequest that = (RawSetLatchingKeysRequest) obj;

		// The int flags are compared first, so the window comparison runs only when both flags
		// already match.
		return capsLockSet == that.capsLockSet && releaseKeys == that.releaseKeys && (root != null ? root.equals(that.root) : that.root == null);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (root != null ? root.hashCode() : 0);
		result = 31 * result + capsLockSet;
		result = 31 * result + releaseKeys;
		return result;
	}

	@Override
	public @NotNull Request createRealRequest(final Client client) {
		return new SetLatchingKeysRequest(client, this);
	}

	@Override
	protected String getRequestName() {
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
		// The root window writes its own trace entry under the label root, before the two flags
		// are traced.
		root.debugString(protocolDebugBuilder, "root");
		protocolDebugBuilder.tboolean("Caps Lock set", capsLockSet != 0 );
		protocolDebugBuilder.tboolean("release keys", releaseKeys != 0 );
	}
}
