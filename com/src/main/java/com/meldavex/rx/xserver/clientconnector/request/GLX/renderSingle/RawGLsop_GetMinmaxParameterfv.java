/*
 * Represents a glGetMinmaxParameterfv GLX single request with target and pname as final CARD32
 * ints, while the client index, sequence number, context tag and fixed opcode sit in the tagged
 * base class. createRealRequest hands the record to a new GLGetMinmaxParameterfvSingleCmd for a
 * client. Trace output, equals and hashCode each build on the base class result and then add
 * target and pname in the same order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMinmaxParameterfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMinmaxParameterfv extends RawGLXTaggedRequest {
	public final @CARD32 int target;
	/* enum */
    public final @CARD32 int pname;

	public RawGLsop_GetMinmaxParameterfv(int clientNdx, long sequenceNumber, int contextTag, int target, int pname) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMinmaxParameterfv, sequenceNumber, contextTag);
		this.target = target;
		this.pname = pname;
	}

	/**
	 * Each call builds a separate command around the same immutable record, so sharing the record
	 * between commands cannot change its values.
	 */
	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMinmaxParameterfvSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMinmaxParameterfv");

        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RawGLsop_GetMinmaxParameterfv that = (RawGLsop_GetMinmaxParameterfv) o;
        return pname == that.pname &&
                target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The hash folds target in before pname. With a base hash of 5, target 1 and pname 2, the
        // result is 31*(31*5+1)+2 = 4838; values beyond the int range wrap silently.
        result = 31 * result + target;
        result = 31 * result + pname;
        return result;
    }
}
