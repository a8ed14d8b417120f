/*
 * Immutable holder for the byte-order byte of connection setup, with value equality and a trace
 * printout that names the two defined orders.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The byte-order byte of the connection setup: 'B' (0x42) for MSB first, 'l' (0x6c) for LSB first.
 */
@DataTypeProtocol
public class RawBYTE_ORDER implements Serializable {
    @CARD8 public final byte rawByteOrder;

    public RawBYTE_ORDER(byte rawByteOrder) {
        this.rawByteOrder = rawByteOrder;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "byte-order");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Any other byte prints in hex; the & 0xFF makes a byte of -1 print as 0xff rather than
        // the sign-extended 0xffffffff.
        return rawByteOrder == 'B' ? "MSBFirst" : rawByteOrder == 'l' ? "LSBFirst" : "0x" + Integer.toHexString(rawByteOrder & 0xFF);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawBYTE_ORDER that = (RawBYTE_ORDER) o;

        // Compares the raw byte, so two undefined orders are equal only when their bytes match.
        return rawByteOrder == that.rawByteOrder;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Folds the single byte with factor 31 starting from 0, so the hash equals the signed byte
        // value.
        result = 31 * result + rawByteOrder;
        return result;
    }
}
