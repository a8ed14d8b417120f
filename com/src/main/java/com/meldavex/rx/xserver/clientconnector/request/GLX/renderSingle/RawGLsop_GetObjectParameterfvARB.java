/*
 * Holds one decoded GLX single request whose body is a GetObjectParameterfvARB payload, alongside
 * the client index, sequence number and context tag passed to the superclass. createRealRequest
 * wraps this object in the command that executes it for a client. traceExtensionRequestData writes
 * the superclass fields first and then lets the payload describe itself. equals and hashCode
 * compare requests by value, header and payload together.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetObjectParameterfvARB;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetObjectParameterfvARBSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetObjectParameterfvARB extends RawGLXTaggedRequest {
    /**
     * Decoded request body; since it feeds equals and hashCode, the payload type's own equality
     * decides whether two requests match.
     */
    @NotNull
    public final RawGL_GetObjectParameterfvARB data;

    public RawGLsop_GetObjectParameterfvARB(int clientIndex, long sequenceNumber, int tag,
            @NotNull RawGL_GetObjectParameterfvARB data) {
        super(clientIndex, GLXOpCode.X_GLsop_GetObjectParameterfvARB, sequenceNumber, tag);
        this.data = data;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new GLGetObjectParameterfvARBSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        data.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a sibling request type with identical header fields
        // never compares equal.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;
        RawGLsop_GetObjectParameterfvARB that = (RawGLsop_GetObjectParameterfvARB) o;
        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }
}
