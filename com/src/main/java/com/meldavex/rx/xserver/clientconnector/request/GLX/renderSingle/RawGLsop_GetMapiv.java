/*
 * Represents a glGetMapiv GLX single request as an immutable record of target and query, on top of
 * the client, sequence and context-tag data kept by the base class along with the fixed opcode. A
 * GLGetMapivSingleCmd is created from it per client. Debug tracing, equality and hashing extend
 * the base behaviour with the two local fields, so two records match only when both layers agree.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMapivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMapiv extends RawGLXTaggedRequest {
	public final @CARD32 int target;
	/* enum */
    public final @CARD32 int query;

	public RawGLsop_GetMapiv(int clientNdx, long sequenceNumber, int contextTag, int target, int query) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMapiv, sequenceNumber, contextTag);
		this.target = target;
		this.query = query;
	}

	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMapivSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Whatever the base class records is emitted first, followed by the request label and the
        // two arguments in hex, so shared tag data precedes this request's own values in the
        // trace.
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMapiv");

        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("query", query);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        // The exact getClass test means an instance of a subclass is never equal to this one.
        // super.equals runs before the field checks, so whatever the base class compares must
        // match as well.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RawGLsop_GetMapiv that = (RawGLsop_GetMapiv) o;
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
