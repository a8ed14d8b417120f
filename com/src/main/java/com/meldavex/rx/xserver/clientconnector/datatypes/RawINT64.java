/*
 * Keeps a signed 64-bit value as two 32-bit words for the wire and joins them back together for
 * printing, equality and callers of value(). The two constructors let it be built either from the
 * wire words or from a long.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A signed 64-bit value sent as a signed high word and an unsigned low word.
 */
@DataTypeProtocol
public class RawINT64 implements Serializable {
    @INT32 public final int hiWord;
    @CARD32 public final int loWord;

    public RawINT64(int hiWord, int loWord) {
        this.hiWord = hiWord;
        this.loWord = loWord;
    }

    public RawINT64(long value) {
        // The arithmetic shift keeps the sign in the high word, and the int cast keeps the low 32
        // bits. For example, -1L splits into hi -1 and lo -1 (0xFFFFFFFF).
        this((int) (value >> 32), (int) value);
    }

    public long value() {
        // The low word must be masked to unsigned before the OR, or a negative low word would
        // sign-extend and overwrite the high half. hi 0 with lo 0xFFFFFFFF gives 4294967295;
        // without the mask it would give -1.
        return ((long) hiWord << 32) | (loWord & 0xFFFFFFFFL);
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "value");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.decimal(name, value());
    }

    @Override
    public String toString() {
        return String.valueOf(value());
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawINT64 that = (RawINT64) o;

        return hiWord == that.hiWord
                && loWord == that.loWord;
    }

    @Override
    public int hashCode() {
        // Hashes the two words, not value(), which is consistent with equals comparing the words.
        int result = 0;
        result = 31 * result + hiWord;
        result = 31 * result + loWord;
        return result;
    }
}
