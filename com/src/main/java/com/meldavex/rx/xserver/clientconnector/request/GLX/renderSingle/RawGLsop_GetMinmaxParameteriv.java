/*
 * Carries the target and pname arguments of a glGetMinmaxParameteriv GLX single request. The
 * client index, sequence number, context tag and the fixed opcode go to the tagged base class. The
 * record is immutable, and createRealRequest turns it into a GLGetMinmaxParameterivSingleCmd bound
 * to a client. The trace, equality and hash methods extend the base class behaviour with the two
 * local fields, so the three must stay in step if a field is added.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMinmaxParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMinmaxParameteriv extends RawGLXTaggedRequest {
	/**
	 * Stored as raw CARD32 bits with no validation, so any 32-bit value from the request is kept;
	 * numbers above 0x7FFFFFFF appear negative as Java ints.
	 */
	public final @CARD32 int target;
	/* enum */
    public final @CARD32 int pname;

	public RawGLsop_GetMinmaxParameteriv(int clientNdx, long sequenceNumber, int contextTag, int target, int pname) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMinmaxParameteriv, sequenceNumber, contextTag);
		this.target = target;
		this.pname = pname;
	}

	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMinmaxParameterivSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMinmaxParameteriv");

        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        // The exact class test rejects subclasses and other request records outright. The base
        // class comparison then must pass before pname and target are compared.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RawGLsop_GetMinmaxParameteriv that = (RawGLsop_GetMinmaxParameteriv) o;
        return pname == that.pname &&
                target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + pname;
        return result;
    }
}
