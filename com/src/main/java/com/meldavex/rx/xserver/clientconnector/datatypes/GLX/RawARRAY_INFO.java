/*
 * Holds one decoded ARRAY_INFO record, shown in the struct block below, as an immutable value: a
 * signed count between two GL constants. debugString writes the three fields to a
 * ProtocolDebugBuilder in that same order. equals and hashCode both cover all three fields, so
 * records built from identical values can be used interchangeably as map or set keys.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/*
    struct ARRAY_INFO {
        DATA_TYPE data_type;
        INT32 numVals;
        ARRAY_TYPE array_type;
    }; 
 */
@DataTypeProtocol
public class RawARRAY_INFO implements Serializable
{
    @NotNull
    public final RawGLConstant dataType;

    /**
     * Signed per the INT32 annotation, and the constructor does no range check, so a zero or
     * negative count is kept exactly as given.
     */
    @INT32
    public final int numVals;

    @NotNull
    public final RawGLConstant arrayType;

    public RawARRAY_INFO(@NotNull final RawGLConstant dataType, final int numVals,
                         @NotNull final RawGLConstant arrayType) {
        this.dataType = dataType;
        this.numVals = numVals;
        this.arrayType = arrayType;
    }

    /**
     * Each RawGLConstant renders itself, with its GL name lookup, under the struct's own field
     * names.
     */
    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        dataType.debugString(t, "data_type");
        t.decimal("numVals", numVals);
        arrayType.debugString(t, "array_type");
    }
    

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RawARRAY_INFO that = (RawARRAY_INFO) o;
        return numVals == that.numVals &&
                arrayType.equals(that.arrayType) &&
                dataType.equals(that.dataType);
    }

    @Override
    public int hashCode() {
        // Mixes the fields with multiplier 31 in the order dataType, numVals, arrayType; overflow
        // simply wraps, and equals checks the same three fields, so equal records hash alike.
        int result = dataType.hashCode();
        result = 31 * result + numVals;
        result = 31 * result + arrayType.hashCode();
        return result;
    }
}
