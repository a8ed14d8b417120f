/*
 * Represents a glGetString query, where the only argument is a RawGLConstant naming which string
 * is wanted. The constructor records the GLX opcode and context tag in the base class.
 * createRealRequest wraps the object in a GLGetStringSingleCmd. Tracing prints the label and then
 * the constant, and equality adds the constant to the base comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetStringSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetString request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetString extends RawGLXTaggedRequest {

    /**
     * The constant is kept as a RawGLConstant rather than a bare int, so it prints itself during
     * tracing and decides its own equality.
     */
    @NotNull public final RawGLConstant name;

    public RawGLsop_GetString(int clientIndex, long sequenceNumber, int tag, @NotNull RawGLConstant name) {
        super(clientIndex, GLXOpCode.X_GLsop_GetString, sequenceNumber, tag);

        this.name = name;
    }

    @NotNull
    @Override
    public GLGetStringSingleCmd createRealRequest(Client client) {
        // The command holds this request and reads name from it when it runs.
        return new GLGetStringSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetString");
        // Unlike the bundled data types in the other requests, this constant is given the field
        // label explicitly.
        name.debugString(t, "name");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetString that = (RawGLsop_GetString) o;

        // Two requests with equal base state and equal constants are interchangeable.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The constant's own hashCode is folded in after the base hash, the same order that equals
        // uses.
        result = 31 * result + name.hashCode();
        return result;
    }
}
