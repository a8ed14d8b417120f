/*
 * Immutable holder for four unsigned 16-bit fields of connection setup, with value equality and a
 * one-line trace printout of the version and the authorization lengths.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fixed part of the connection setup request after the byte order: protocol version and the lengths of the authorization name and data.
 */
@DataTypeProtocol
public class RawCONNECTION_BASICS implements Serializable {
    @CARD16 public final int protocolMajorVersion;
    @CARD16 public final int protocolMinorVersion;
    /**
     * Byte lengths of the authorization name and data; this class keeps only the lengths, not the
     * bytes themselves.
     */
    @CARD16 public final int nameLength;
    @CARD16 public final int dataLength;

    public RawCONNECTION_BASICS(int protocolMajorVersion, int protocolMinorVersion, int nameLength, int dataLength) {
        this.protocolMajorVersion = protocolMajorVersion;
        this.protocolMinorVersion = protocolMinorVersion;
        this.nameLength = nameLength;
        this.dataLength = dataLength;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "basics");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Version 11.0 with an 18-byte name and 16-byte data prints as protocol 11.0, auth name 18
        // bytes, auth data 16 bytes.
        return "protocol " + protocolMajorVersion + "." + protocolMinorVersion + ", auth name " + nameLength + " bytes, auth data " + dataLength + " bytes";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawCONNECTION_BASICS that = (RawCONNECTION_BASICS) o;

        // All four fields must match; hashCode folds the same four in the same order, so equal
        // values always hash alike.
        return protocolMajorVersion == that.protocolMajorVersion
                && protocolMinorVersion == that.protocolMinorVersion
                && nameLength == that.nameLength
                && dataLength == that.dataLength;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // With every field 0 the hash is 0; with only dataLength set to 1 it is 1, and with only
        // nameLength set to 1 it is 31.
        result = 31 * result + protocolMajorVersion;
        result = 31 * result + protocolMinorVersion;
        result = 31 * result + nameLength;
        result = 31 * result + dataLength;
        return result;
    }
}
