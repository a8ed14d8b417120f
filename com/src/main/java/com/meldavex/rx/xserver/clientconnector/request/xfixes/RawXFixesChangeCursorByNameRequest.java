/*
 * Holds one decoded XFixes ChangeCursorByName request: a source cursor, a byte count and a name
 * string. The superclass also holds the client index and sequence number. The constructor fixes
 * the XFixesChangeCursorByName opcode. createRealRequest passes this object to the server-side
 * request for the requesting client. traceExtensionRequestData prints the cursor, the count and
 * the name. equals and hashCode include all three fields on top of the superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesChangeCursorByNameRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesChangeCursorByNameRequest extends RawExtensionRequest<XFixesOpCode>
{
    @NotNull
    public final RawCURSOR source;
    
    // length of name
    @CARD16
    public final int nbytes;

    /**
     * As a static constant, this field adds no state to instances; it exists only to carry the
     * padding annotation in the field layout between nbytes and name.
     */
    @PAD8(2)
    private static final int pad = 0;

    // string length is taken from nbytes
    @STRING8(value = "that.nbytes")
    @NotNull
    public final String name;




    public RawXFixesChangeCursorByNameRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR source, int nbytes, @NotNull String name)
    {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesChangeCursorByName, sequenceNumber);

        this.source = source;
        // nbytes and name are stored exactly as passed, with no check here that one matches the
        // other's length.
        this.nbytes = nbytes;
        this.name = name;
    }


    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean equals(@Nullable final Object that)
    {
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            return false;
        } else if (!super.equals(that)) {
            return false;
        }

        final RawXFixesChangeCursorByNameRequest thatRequest = (RawXFixesChangeCursorByNameRequest) that;
        // The int compare runs first and short-circuits before the two object equals calls when
        // counts differ.
        return nbytes == thatRequest.nbytes && source.equals(thatRequest.source) && name.equals(thatRequest.name);
    }

    @Override
    public int hashCode()
    {
        // source and name are declared NotNull, so hashing them directly assumes the constructor
        // was never given null.
        int result = super.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + nbytes;
        result = 31 * result + name.hashCode();
        return result;
    }
    
    @NotNull
    @Override
    public XFixesChangeCursorByNameRequest createRealRequest(Client requestingClient)
    {
        return new XFixesChangeCursorByNameRequest(requestingClient, this);
    }
    
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Unlike the other fields, the cursor is traced through its own debugString without a
        // caller-given label.
        source.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("nbytes", nbytes);
        protocolDebugBuilder.description("name", name);
    }
}
