/*
 * Models a RENDER FreePicture request read from a client, holding only the picture id it names.
 * The constructor fixes the RENDER major and FreePicture minor opcodes on the base request, and
 * createRealRequest wraps the record for a Client. equals and hashCode extend the base class
 * checks with pid alone.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderFreePictureRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderFreePicture request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderFreePictureRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Picture the request names; unlike in CreateSolidFill, no getCreatingResourceID override
     * reports it.
     */
    @NotNull public final RawPICTURE pid;

    public RawRenderFreePictureRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE pid) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.FreePicture, sequenceNumber);

        this.pid = pid;
    }

    @NotNull
    @Override
    public RenderFreePictureRequest createRealRequest(Client client) {
        return new RenderFreePictureRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        pid.debugString(t, "pid");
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

        RawRenderFreePictureRequest that = (RawRenderFreePictureRequest) o;

        // With the class and base fields already equal, pid is the only thing left to compare.
        return pid.equals(that.pid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 1 and a pid hash of 9 give 31*1+9 = 40.
        result = 31 * result + pid.hashCode();
        return result;
    }
}
