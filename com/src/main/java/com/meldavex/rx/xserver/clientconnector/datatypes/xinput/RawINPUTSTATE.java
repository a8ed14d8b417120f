/*
 * One input-class state record: class id, length, item count, mode and two optional int arrays.
 * equals and hashCode compare the arrays by content through java.util.Arrays. toString prints both
 * arrays in full and shows "null" for a missing one, and debugString writes that text as one
 * entry.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one input class of a device in QueryDeviceState: valuator values for a valuator class, 32 bytes of key or button state otherwise.
 */
@DataTypeProtocol
public class RawINPUTSTATE implements Serializable {
    @CARD8 public final int classId;
    /**
     * INT8 on the wire and held in an int. It takes part in equality and hashing but is not
     * printed by toString.
     */
    @INT8 public final int length;
    @CARD8 public final int nitems;
    @INT8 public final int mode;
    /**
     * The annotation names nitems as the element count, with CARD32 elements. The constructor does
     * not check that the array length matches nitems.
     */
    @OBJECT_ARRAY(value = "that.nitems", rawType = WireTypeEnum.CARD32) @Nullable public final int[] valuators;
    /**
     * The annotation fixes this array at 32 CARD8 entries, each held in an int. The length is not
     * checked here.
     */
    @OBJECT_ARRAY(value = "32", rawType = WireTypeEnum.CARD8) @Nullable public final int[] items;

    public RawINPUTSTATE(int classId, int length, int nitems, int mode, @Nullable int[] valuators, @Nullable int[] items) {
        this.classId = classId;
        this.length = length;
        this.nitems = nitems;
        this.mode = mode;
        this.valuators = valuators;
        this.items = items;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "input-state");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements in brackets, for example "[1, 0, 255]", and prints
        // "null" for a missing array.
        return "class " + classId + ", items " + nitems + ", mode " + mode + ", valuators " + Arrays.toString(valuators) + ", state " + Arrays.toString(items);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawINPUTSTATE that = (RawINPUTSTATE) o;

        // Arrays.equals is true for two nulls and for arrays with the same length and elements. A
        // null array is never equal to an empty one.
        return classId == that.classId
                && length == that.length
                && nitems == that.nitems
                && mode == that.mode
                && Arrays.equals(valuators, that.valuators)
                && Arrays.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + classId;
        result = 31 * result + length;
        result = 31 * result + nitems;
        result = 31 * result + mode;
        // Arrays.hashCode is 0 for null and 1 for an empty array, so a missing array and an empty
        // array hash differently as well.
        result = 31 * result + Arrays.hashCode(valuators);
        result = 31 * result + Arrays.hashCode(items);
        return result;
    }
}
