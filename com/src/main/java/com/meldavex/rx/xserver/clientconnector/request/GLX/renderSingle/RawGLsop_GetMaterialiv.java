/*
 * Holds the face and pname arguments of a glGetMaterialiv GLX single request as final ints, while
 * the base class keeps the client index, sequence number, context tag and fixed opcode.
 * createRealRequest produces a GLGetMaterialivSingleCmd from this record for a given client.
 * Tracing prints the base data and then the two values in hex, and equals and hashCode cover the
 * same two fields on top of the base class comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMaterialivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMaterialiv extends RawGLXTaggedRequest {
	public final @CARD32 int face;
	/* enum */
    public final @CARD32 int pname;

	public RawGLsop_GetMaterialiv(int clientNdx, long sequenceNumber, int contextTag, int face, int pname) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMaterialiv, sequenceNumber, contextTag);
		this.face = face;
		this.pname = pname;
	}

	/**
	 * A fresh command is built on each call, and the record itself is passed along rather than
	 * individual field copies.
	 */
	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMaterialivSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMaterialiv");

        protocolDebugBuilder.hexInt("face", face);
        protocolDebugBuilder.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // A false result from the base class ends the comparison before face and pname are
        // checked, which keeps equality consistent with hashCode, since that also starts from the
        // base class hash.
        if (!super.equals(o))
            return false;

        RawGLsop_GetMaterialiv that = (RawGLsop_GetMaterialiv) o;
        return face == that.face &&
                pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + pname;
        return result;
    }
}
