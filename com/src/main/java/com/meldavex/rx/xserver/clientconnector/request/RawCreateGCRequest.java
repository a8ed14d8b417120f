/*
 * Holds one decoded graphics-context creation request: the new context id, the drawable it is made
 * for, the attribute list, and optional trailing pad words. The annotations on pad make it an
 * INT32 array that is read only when the attribute value mask has bits inside
 * RawGC_ATTRIBUTES.INVALID_BITS_MASK, sized by getPadLength from the request length. The pad is
 * left out of tracing, equals and hashCode, so two requests that differ only in pad compare equal.
 * createRealRequest passes this object with the Client to CreateGCRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CreateGCRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCreateGCRequest extends RawRequest {
    /**
     * Fixed byte count handed to the attribute list's pad computation; changing it changes every
     * pad length getPadLength returns.
     */
    public static final int FIXED_BYTES = 4 + 12;

    @NotNull public final RawGCONTEXT gcidValue;

    @NotNull public final RawDRAWABLE drawableID;

    @NotNull public final RawGC_ATTRIBUTES gcAttributes;

    /**
     * In the annotation expressions, that refers to the request being decoded, whose length and
     * gcAttributes size and guard this array.
     */
    @OBJECT_ARRAY(value = "RawCreateGCRequest.getPadLength(that.length, that.gcAttributes)", rawType = WireTypeEnum.INT32)
    @IF("(that.gcAttributes.valueMask & RawGC_ATTRIBUTES.INVALID_BITS_MASK) != 0")
    @OmitFromEqualsAndHashCode
    public final int pad[];

    public RawCreateGCRequest(int clientIndex, long sequenceNumber, @NotNull RawGCONTEXT gcidValue,
            @NotNull RawDRAWABLE drawableID, @NotNull RawGC_ATTRIBUTES gcAttributes, int[] pad) {
        super(clientIndex, sequenceNumber, OpCode.CREATE_GC);
        this.gcidValue = gcidValue;
        this.drawableID = drawableID;
        this.gcAttributes = gcAttributes;
        this.pad = pad;
    }

    @NotNull
    @Override
    public CreateGCRequest createRealRequest(Client client) {
        return new CreateGCRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        gcidValue.debugString(protocolDebugBuilder);
        drawableID.debugString(protocolDebugBuilder);
        gcAttributes.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // pad is not compared, matching its OmitFromEqualsAndHashCode marker; the remaining three
        // fields are all compared.
        RawCreateGCRequest that = (RawCreateGCRequest) o;
        return drawableID.equals(that.drawableID) &&
                gcAttributes.equals(that.gcAttributes) &&
                gcidValue.equals(that.gcidValue);
    }

    @Override
    public int hashCode() {
        // Uses exactly the three fields equals compares, leaving out pad, so equal requests hash
        // equally.
        int result = super.hashCode();
        result = 31 * result + gcidValue.hashCode();
        result = 31 * result + drawableID.hashCode();
        result = 31 * result + gcAttributes.hashCode();
        return result;
    }

    /**
     * Called by class name from the pad annotation's length expression; it delegates to the
     * attribute list, supplying FIXED_BYTES as the fixed part.
     */
    public static int getPadLength(int length, @NotNull RawGC_ATTRIBUTES values) {
        return values.getPadLength(length, FIXED_BYTES);
    }

    @Override
    public int getCreatingResourceID() {
        // Reports the new graphics context's xid as the resource being created.
        return gcidValue.xid;
    }
}
