/*
 * Stores the face and pname arguments of a glGetMaterialfv GLX single request, leaving client
 * index, sequence number, context tag and the fixed opcode to the tagged base class.
 * createRealRequest wraps the record in a GLGetMaterialfvSingleCmd for a client. The equals,
 * hashCode and trace methods each combine the base class result with the two local fields, so any
 * change to the fields must be mirrored in all three.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMaterialfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMaterialfv extends RawGLXTaggedRequest {
	/**
	 * Kept as raw CARD32 bits with no range check here: any 32-bit value from the wire is accepted
	 * and stored as it came.
	 */
	public final @CARD32 int face;
	/* enum */
    public final @CARD32 int pname;

	public RawGLsop_GetMaterialfv(int clientNdx, long sequenceNumber, int contextTag, int face, int pname) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMaterialfv, sequenceNumber, contextTag);
		this.face = face;
		this.pname = pname;
	}

	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMaterialfvSingleCmd(client, this);
	}

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RawGLsop_GetMaterialfv that = (RawGLsop_GetMaterialfv) o;
        return face == that.face &&
                pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Face is mixed in before pname, so swapping the two values changes the hash. For example,
        // with a base hash of 0, face 1 and pname 2 give 31*1+2 = 33, while face 2 and pname 1
        // give 63.
        result = 31 * result + face;
        result = 31 * result + pname;
        return result;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMaterialfv");

        protocolDebugBuilder.hexInt("face", face);
        protocolDebugBuilder.hexInt("pname", pname);
    }
}
