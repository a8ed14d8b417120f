/*
 * Wraps the colormap identifier of a decoded colormap-install request. The constructor fixes the
 * opcode to INSTALL_COLORMAP, createRealRequest gives this record and the Client to an
 * InstallColormapRequest, and traceRequestData prints only the colormap. Equality and hashing add
 * just colormapID to the superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.InstallColormapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawInstallColormapRequest extends RawRequest
{
    /**
     * This field is required, because equals, hashCode and tracing all dereference it without a
     * null check.
     */
    @NotNull
    public final RawCOLORMAP colormapID;

    public RawInstallColormapRequest(int clientIndex, long sequenceNumber, @NotNull RawCOLORMAP colormapID) {
        super(clientIndex, sequenceNumber, OpCode.INSTALL_COLORMAP);
        this.colormapID = colormapID;
    }

    @Override
    @NotNull
    public InstallColormapRequest createRealRequest(Client client) {
        return new InstallColormapRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        this.colormapID.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean result;
        // Identity gives true, and null or another class gives false. Otherwise both the
        // superclass check and colormapID must match.
        done: {
            if (this != o) {
                if (o != null && this.getClass() == o.getClass()) {
                    if (!super.equals(o)) {
                        result = false;
                        break done;
                    }

                    RawInstallColormapRequest that = (RawInstallColormapRequest)o;
                    if (this.colormapID.equals(that.colormapID)) {
                        result = true;
                        break done;
                    }
                    result = false;
                    break done;
                }

                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The hash folds colormapID into the superclass hash with the multiplier 31, the same
        // field equals compares.
        result = 31 * result + this.colormapID.hashCode();
        return result;
    }
}
