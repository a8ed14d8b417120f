/*
 * Carries a decoded GLX CreateNewContext request and turns it into the request object that carries
 * it out. createRealRequest asks the server's GLX extension whether it is in direct mode and picks
 * one of two implementations, each built from the client and this raw object. Tracing, the id of
 * the created resource, equality and hashing all read from the single payload field.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateNewContext;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXCreateNewContextRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLXCreateNewContext request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLXCreateNewContextRequest extends RawExtensionRequest<GLXOpCode> {

    /**
     * Decoded parameter block; trace output, equality, hashing and the reported resource id all
     * come from it.
     */
    @NotNull public final RawGL_CreateNewContext data;

    public RawGLXCreateNewContextRequest(int clientIndex, long sequenceNumber, @NotNull RawGL_CreateNewContext data) {
        // Major and minor opcodes are fixed here, so callers supply only the client index,
        // sequence number and payload.
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_CreateNewContext, sequenceNumber);

        this.data = data;
    }

    /**
     * The extension is looked up on every call, so the mode in force at that moment decides; the
     * non-direct class shares its simple name with the imported one, so it must stay fully
     * qualified.
     */
    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        // Direct mode takes the requestdirect implementation, as the other create requests do.
        return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXCreateNewContextRequest(client, this) :
                new com.meldavex.rx.xserver.extensions.GLX.request.GLXCreateNewContextRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        data.debugString(t);
    }

    @Override
    public int getCreatingResourceID() {
        // Reports the context id that the client chose in the payload as the resource this request
        // creates, passed on unchanged.
        return data.contextID.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only when the base class finds the objects equal does the payload comparison run.
        if (!super.equals(o)) {
            return false;
        }

        RawGLXCreateNewContextRequest that = (RawGLXCreateNewContextRequest) o;

        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }
}
