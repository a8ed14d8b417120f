/*
 * Carries the target and query arguments of a glGetMapfv GLX single request, with the client
 * index, sequence number and context tag handed to the tagged base class under a fixed opcode. The
 * record is immutable and serves as the input to GLGetMapfvSingleCmd. Its trace, equality and hash
 * methods layer the two local fields on top of whatever the base class already covers.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMapfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMapfv extends RawGLXTaggedRequest {
	public final @CARD32 int target;
	/* enum */
    public final @CARD32 int query;

	public RawGLsop_GetMapfv(int clientNdx, long sequenceNumber, int contextTag, int target, int query) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMapfv, sequenceNumber, contextTag);
		this.target = target;
		this.query = query;
	}

	/**
	 * Builds a new command object on every call and caches nothing, so two calls on the same raw
	 * record yield two distinct commands.
	 */
	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMapfvSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMapfv");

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

        RawGLsop_GetMapfv that = (RawGLsop_GetMapfv) o;
        return query == that.query &&
                target == that.target;
    }

    @Override
    public int hashCode() {
        // Folds target, then query, into the base hash with the usual multiplier of 31. With a
        // base hash of 1, target 2 and query 3, the result is 31*(31*1+2)+3 = 1026, and int
        // overflow simply wraps around.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + query;
        return result;
    }
}
