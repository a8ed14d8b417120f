/*
 * Represents a RandR GetOutputProperty request: which output, which property and expected type,
 * which slice of the value to read, and whether to delete it or read the pending value. The
 * constructor passes the RANDR opcodes, client index and sequence number to RawExtensionRequest
 * and stores the seven request fields. isQuery reports true for this request. The trace writes
 * each field by name and spells out the AnyPropertyType case, and createRealRequest hands the
 * whole object to the server-side RRGetOutputPropertyRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetOutputPropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetOutputPropertyRequest extends RawExtensionRequest<RandROpCode> {

    @NotNull
    public final RawOUTPUT output;

    /**
     * Each atom field is tagged with its own named cache; the property atom and the type atom use
     * different ones.
     */
    @NotNull
    @CACHE("changePropertyPropertyCache")
    public final RawATOM propertyAtom;

    @NotNull
    @CACHE("changePropertyTypeCache")
    public final RawATOM typeAtom;

    /**
     * offset and dataLength are unsigned 32-bit values kept in a long, so values up to 4294967295
     * fit without turning negative, as they would in an int.
     */
    @CARD32
    @BLOCKSIZE(2)
    public final long offset;

    @CARD32
    @BLOCKSIZE(8)
    public final long dataLength;

    /**
     * delete and pending are plain ints; the trace interprets both through the XBoolean
     * enumeration.
     */
    @ENUM(XBoolean.class)
    public final int delete;

    @ENUM(XBoolean.class)
    public final int pending;

    /**
     * The field is static and private, so it is not per-request state; its annotation records two
     * bytes of padding in the layout.
     */
    @PAD8(2)
    private static final int pad = 0;

    public RawRRGetOutputPropertyRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawOUTPUT output,
            @NotNull final RawATOM propertyAtom,
            @NotNull final RawATOM typeAtom,
            final long offset,
            final long dataLength,
            final int delete,
            final int pending
    ) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetOutputProperty, sequenceNumber);
        this.output = output;
        this.propertyAtom = propertyAtom;
        this.typeAtom = typeAtom;
        this.offset = offset;
        this.dataLength = dataLength;
        this.delete = delete;
        this.pending = pending;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.output.debugString(protocolDebugBuilder);
        this.propertyAtom.debugString(protocolDebugBuilder, "property");
        // A type atom of 0 is the AnyPropertyType wildcard, so it is printed as a fixed
        // description instead of through the atom's own debugString.
        if (this.typeAtom.value == 0) {
            protocolDebugBuilder.description("type", "0 (AnyPropertyType)");
        } else {
            this.typeAtom.debugString(protocolDebugBuilder, "type");
        }
        // The values are printed as decimals under the short labels offset and length, not under
        // the field names.
        protocolDebugBuilder.decimal("offset", this.offset);
        protocolDebugBuilder.decimal("length", dataLength);
        protocolDebugBuilder.enumeration("delete", delete, XBoolean.class);
        protocolDebugBuilder.enumeration("pending", pending, XBoolean.class);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetOutputPropertyRequest that = (RawRRGetOutputPropertyRequest) o;

        // The four primitive fields are compared first, since they are cheap, before the three
        // object fields. All seven must match, along with the superclass state.
        return this.dataLength == that.dataLength &&
               this.delete == that.delete &&
               this.offset == that.offset &&
               this.pending == that.pending &&
               this.output.equals(that.output) &&
               this.propertyAtom.equals(that.propertyAtom) &&
               this.typeAtom.equals(that.typeAtom);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.output.hashCode();
        result = 31 * result + this.propertyAtom.hashCode();
        result = 31 * result + this.typeAtom.hashCode();
        // Each long is folded into an int by XORing its high and low halves, the same as
        // Long.hashCode. For example, an offset of 0x100000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (this.offset ^ (this.offset >>> 32));
        result = 31 * result + (int) (this.dataLength ^ (this.dataLength >>> 32));
        result = 31 * result + this.delete;
        result = 31 * result + this.pending;
        return result;
    }

    @Override
    @Nullable
    public Request createRealRequest(final Client client) {
        return new RRGetOutputPropertyRequest(client, this);
    }
}
