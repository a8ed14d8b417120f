/*
 * Holds a decoded change-hosts request: a byte mode tagged with ChangeHostAction and a host entry,
 * with the opcode fixed to CHANGE_HOSTS. Unlike the other requests here, it builds its handler
 * through createSessionRequest with a SessionClient, producing a ChangeHostsSessionRequest, and it
 * declares no SUPERCACHE field sets. The mode also serves as the detail value, and equals and
 * hashCode cover the base state, mode and host.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.request.ChangeHostsSessionRequest;
import com.meldavex.rx.xserver.dix.structures.ChangeHostAction;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawChangeHostsRequest extends RawRequest {
	@DETAIL
	@ENUM(ChangeHostAction.class)
	public final byte mode;
    @NotNull
	public final RawHOST host;

    public RawChangeHostsRequest(int from, long sequence, byte mode, @NotNull RawHOST host) {
        super(from, sequence, OpCode.CHANGE_HOSTS);
        this.mode = mode;
        this.host = host;
    }

	/**
	 * The byte mode widens with sign extension, so a stored byte of -1 is returned as -1.
	 */
	@Override public int getDetail() { return mode; }

	@Override public ChangeHostsSessionRequest createSessionRequest(SessionClient client) {
		return new ChangeHostsSessionRequest(client, this);
	}

	@Override public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		// The mode is traced by name through the ChangeHostAction enum, and the host then writes
		// its own debug text.
		protocolDebugBuilder.enumeration("mode", mode, ChangeHostAction.class);
		host.debugString(protocolDebugBuilder);
	}

	@Override public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawChangeHostsRequest that = (RawChangeHostsRequest) o;

		if (mode != that.mode) return false;
		return host.equals(that.host);
	}

	@Override public int hashCode() {
		int result = super.hashCode();
		// The mode is added as its sign-extended int value, the same number getDetail returns.
		result = 31 * result + mode;
		result = 31 * result + host.hashCode();
		return result;
	}
}
