package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetDashesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw SetDashes request as decoded from the wire; createRealRequest turns it into the dix
 * SetDashesRequest that applies it.
 */
public class RawSetDashesRequest extends RawRequest
    {
    // Data interpreted according to description of X11 protocol SetDashes request.
    //
    @NotNull
    public final RawGCONTEXT gcid;

    @CARD16
    @AUTO_CACHE
    public final int dashOffset;

    @CARD16
    @AUTO_CACHE
    public final int nDashes;

    @BYTE_ARRAY("that.nDashes")
    public final byte [] dashes;

    // Create a new RawSetDashesRequest.  The byte array referenced by {@code dashes} is used directly, not copied.
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param gcid graphics context ID
    // @param dashOffset the dash offset
    // @param nDashes The length of the usable content of the dashes array
    // @param dashes the dash list
    public RawSetDashesRequest(int clientId, long sequenceNumber, @NotNull RawGCONTEXT gcid, int dashOffset, int nDashes, byte [] dashes)
        {
        super(clientId, sequenceNumber, OpCode.SET_DASHES);
        this.gcid = gcid;
        this.dashOffset = dashOffset;
        // nDashes is not checked against dashes.length here; code reading the dash list should
        // take nDashes as the count.
        this.nDashes = nDashes;
        this.dashes = dashes;
        }

    // Get a copy of the byte array containing the dashes contained in this raw SetDashes request.
    //
    // @return a new byte array
    public byte [] getDashes()
        {
        // Copies the full array, including any bytes beyond nDashes, so a caller can alter the
        // result without changing this request or its hash.
        return Arrays.copyOf(dashes, dashes.length);
        }

    @Override
    @NotNull
    public SetDashesRequest createRealRequest(Client client)
        {
        return new SetDashesRequest(client, this);
        }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
        {
        gcid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("dash-offset", dashOffset);

        // Every element of dashes is traced, so a padded array also shows its padding bytes.
        protocolDebugBuilder.iteration("dashes", "dash", dashes, null);
        }

    @Override
    public boolean equals(@Nullable Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetDashesRequest that = (RawSetDashesRequest) o;

        // The entire dash array is compared, so any trailing padding byte counts toward equality.
        //
        return dashOffset == that.dashOffset
                && nDashes == that.nDashes
                && gcid.equals(that.gcid)
                && Arrays.equals(dashes, that.dashes);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + gcid.hashCode();
        result = 31 * result + dashOffset;
        result = 31 * result + nDashes;
        // Hashes the whole array, just as equals compares it, so equal requests always hash alike.
        result = 31 * result + Arrays.hashCode(dashes);
        return result;
        }
    }
