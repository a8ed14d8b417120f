/*
 * Carries one GLX multi-draw array description: four 32-bit fields, then two boolean flag bytes
 * and two padding bytes. Instances are immutable values that print their fields for protocol
 * debugging and compare and hash over all six instance fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawMultiDrawARRAY_INFO implements Serializable {

    @CARD32
    public final int dataType;

    @INT32
    public final int numVals;

    @CARD32
    public final int arrayType;

    @CARD32
    public final int index;

    @ENUM(XBoolean.class)
    public final byte normalized;

    @ENUM(XBoolean.class)
    public final byte isInteger;

    /**
     * Being static, this field belongs to no instance and plays no part in equals or hashCode; the
     * annotation marks two pad bytes after the flags.
     */
    @PAD8(2)
    private static final byte pad = 0;

    public RawMultiDrawARRAY_INFO(int dataType, int numVals, int arrayType, int index, byte normalized, byte isInteger) {
        this.dataType = dataType;
        this.numVals = numVals;
        this.arrayType = arrayType;
        this.index = index;
        this.normalized = normalized;
        this.isInteger = isInteger;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Type fields are shown in hex and counts in decimal. Each flag prints true for any
        // nonzero byte, so a byte of 2 shows as true just like 1.
        protocolDebugBuilder.hexInt("data_type", dataType);
        protocolDebugBuilder.decimal("numVals", numVals);
        protocolDebugBuilder.hexInt("array_type", arrayType);
        protocolDebugBuilder.decimal("index", index);
        protocolDebugBuilder.tboolean("normalized", normalized != ((byte) 0));
        protocolDebugBuilder.tboolean("is_integer", isInteger != ((byte) 0));

    }

    /**
     * Flags are compared as raw bytes, so 1 and 2 are unequal even though debugString prints both
     * as true.
     */
    @Override public boolean equals(@Nullable Object obj) {
        if(this == obj) {
            return true;
        }
        if((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        RawMultiDrawARRAY_INFO that = (RawMultiDrawARRAY_INFO) obj;
        return arrayType == that.arrayType &&
               dataType == that.dataType &&
               index == that.index &&
               isInteger == that.isInteger &&
               normalized == that.normalized &&
               numVals == that.numVals;
    }

    @Override public int hashCode() {
        int result = dataType;
        result = 31 * result + numVals;
        result = 31 * result + arrayType;
        result = 31 * result + index;
        // The cast to int keeps the byte's sign, so a flag byte of -1 adds -1 here, not 255; equal
        // flags still give equal hashes.
        result = 31 * result + (int) normalized;
        result = 31 * result + (int) isInteger;
        return result;
    }
}
