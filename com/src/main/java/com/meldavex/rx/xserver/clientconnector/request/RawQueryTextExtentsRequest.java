/*
 * Holds one decoded QueryTextExtents request: the oddLength flag, the font or graphics context to
 * measure with, and the string as raw 2-byte characters. getDetail exposes oddLength, getBytes
 * returns the stored array, and createRealRequest passes the record with its Client to
 * QueryTextExtentsRequest. isQuery returns true. equals and hashCode compare the byte array by
 * content.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryTextExtentsRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The QueryTextExtents request as read from the wire; the fields keep the order of its envelope.
 */
public class RawQueryTextExtentsRequest extends RawRequest {

    @DETAIL @ENUM(XBoolean.class) public final int oddLength;

    @NotNull public final RawFONTABLE fontable;

    @NotNull public final byte[] char16s;

    public RawQueryTextExtentsRequest(int clientIndex, long sequenceNumber, int oddLength, @NotNull RawFONTABLE fontable, @NotNull byte[] char16s) {
        super(clientIndex, sequenceNumber, OpCode.QUERY_TEXT_EXTENTS);

        this.oddLength = oddLength;
        this.fontable = fontable;
        this.char16s = char16s;
    }

    /**
     * @return the string as 2-byte characters; the pad character of an odd-length string is not
     * part of it
     */
    @NotNull
    public byte[] getBytes() {
        // Returns the stored array itself, not a copy, so changes made through it alter this
        // request and its hash.
        return char16s;
    }

    @Override
    public int getDetail() {
        return oddLength;
    }

    @NotNull
    @Override
    public QueryTextExtentsRequest createRealRequest(Client client) {
        return new QueryTextExtentsRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("oddLength", oddLength, XBoolean.class);
        fontable.debugString(t);
        t.array("char16s", char16s);
    }

    @Override
    public boolean isQuery() {
        return true;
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

        RawQueryTextExtentsRequest that = (RawQueryTextExtentsRequest) o;

        return oddLength == that.oddLength
                && fontable.equals(that.fontable)
                && Arrays.equals(char16s, that.char16s);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + oddLength;
        result = 31 * result + fontable.hashCode();
        result = 31 * result + Arrays.hashCode(char16s);
        return result;
    }
}
