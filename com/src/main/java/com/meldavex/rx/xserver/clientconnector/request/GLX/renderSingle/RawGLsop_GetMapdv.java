/*
 * Holds the decoded arguments of a GLX single request for glGetMapdv as immutable values. The base
 * class takes the client index, sequence number and context tag together with the fixed opcode,
 * while target and query are kept here. createRealRequest turns this raw record into a
 * GLGetMapdvSingleCmd for a given client. Tracing, equals and hashCode each start from the base
 * class result and then add the two local fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMapdvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMapdv extends RawGLXTaggedRequest {
	/**
	 * Both CARD32 fields store the unsigned 32-bit wire bits in a signed int. A value such as
	 * 0x80000000 therefore reads as negative in Java arithmetic, but it still compares correctly
	 * with ==.
	 */
	public final @CARD32 int target;
	/* enum */
    public final @CARD32 int query;

	public RawGLsop_GetMapdv(int clientNdx, long sequenceNumber, int contextTag, int target, int query) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMapdv, sequenceNumber, contextTag);
		this.target = target;
		this.query = query;
	}

	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMapdvSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMapdv");

        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("query", query);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RawGLsop_GetMapdv that = (RawGLsop_GetMapdv) o;
        return query == that.query &&
                target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + query;
        return result;
    }
}
