/*
 * Carries one clipboard payload from a client connection to the server side as a pseudo request,
 * together with its chunk position and the ID of the server it came from. The annotated public
 * fields form the request body. createRealRequest wraps this object in a SetXClipboardDataRequest,
 * and traceExtensionRequestData writes every field to the protocol debug output. equals and
 * hashCode use the same five fields plus the base class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetXClipboardDataRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RawSetXClipboardDataRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public static final String REQUEST_NAME = "PseudoSetXClipboardData";

    /**
     * The clipboard text is marked for compressed serialization and is never null, which equals
     * and hashCode rely on.
     */
    @NotNull
    @SERIALIZE(compress = true)
    public final String clipboardString;

    //a big clipboard string will be chunked and simple statistics on how many chunks it will arrive in
    @CARD32 @BLOCKSIZE(19)
    public final int clipboardStringLength;
    @CARD32 @BLOCKSIZE(8)
    public final int chunkN;
    @CARD32 @BLOCKSIZE(8)
    public final int chunkOfM;

    @NotNull
    @SERIALIZE
    public final UUID originatingServerID;

    /**
     * Stores the arguments as given with no checks, so the chunk values and the stated length are
     * never compared with the string.
     */
    public RawSetXClipboardDataRequest(@NotNull String xClipboardData, int clipboardStringLength, int chunkN, int chunkOfM,
                                       @NotNull UUID originatingServerID)
    {
        // Tags the request with the PSEUDO_REQUEST opcode and the SetXClipboardData sub-code; the
        // two zero arguments pass unchanged to the base class.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetXClipboardData, 0);
        this.clipboardString = xClipboardData;
        this.clipboardStringLength = clipboardStringLength;
        this.chunkN = chunkN;
        this.chunkOfM = chunkOfM;
        this.originatingServerID = originatingServerID;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        // Hands this raw object to the executable request bound to the client.
        return new SetXClipboardDataRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder debugBuilder)
    {
        debugBuilder.description("Originating server", originatingServerID.toString());
        debugBuilder.decimal("Data length", clipboardStringLength);
        debugBuilder.decimal("Chunk N (of m)", chunkN);
        debugBuilder.decimal("Chunk (n of) M", chunkOfM);
        debugBuilder.string("data", clipboardString);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance is never equal even with matching
        // fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetXClipboardDataRequest that = (RawSetXClipboardDataRequest) o;

        // Integer fields are compared first; the string and UUID need no null checks because both
        // are declared non-null.
        return chunkN == that.chunkN && chunkOfM == that.chunkOfM &&
                clipboardStringLength == that.clipboardStringLength && clipboardString.equals(that.clipboardString) &&
                originatingServerID.equals(that.originatingServerID);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + clipboardString.hashCode();
        result = 31 * result + clipboardStringLength;
        result = 31 * result + chunkN;
        result = 31 * result + chunkOfM;
        result = 31 * result + originatingServerID.hashCode();
        return result;
    }
}
