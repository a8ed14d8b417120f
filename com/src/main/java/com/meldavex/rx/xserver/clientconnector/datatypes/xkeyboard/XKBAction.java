/*
 * Holds one keyboard action as a type byte and seven data bytes, matching the C struct in the
 * class comment; values are compared field by field and printed as a decimal type followed by a
 * byte array.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 *
typedef struct _XkbActionRec {
    unsigned char type;
    unsigned char       data[7];
} XkbAction;

    */
@DataTypeProtocol
public class XKBAction {

    /**
     * Stores the eight values as given with no range check, so callers must keep each within the
     * unsigned 8-bit range that the CARD8 annotations declare.
     */
    public XKBAction(int type, int data1, int data2, int data3, int data4, int data5, int data6, int data7) {
        this.type = type;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
        this.data6 = data6;
        this.data7 = data7;
    }


    @CARD8
    public final int type;

    @CARD8
    public final int data1;
    @CARD8
    public final int data2;
    @CARD8
    public final int data3;
    @CARD8
    public final int data4;
    @CARD8
    public final int data5;
    @CARD8
    public final int data6;
    @CARD8
    public final int data7;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XKBAction that = (XKBAction) o;

        // All eight fields take part, matching hashCode below, which folds the same fields in the
        // same order.
        if (data1 != that.data1) return false;
        if (data2 != that.data2) return false;
        if (data3 != that.data3) return false;
        if (data4 != that.data4) return false;
        if (data5 != that.data5) return false;
        if (data6 != that.data6) return false;
        if (data7 != that.data7) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + data1;
        result = 31 * result + data2;
        result = 31 * result + data3;
        result = 31 * result + data4;
        result = 31 * result + data5;
        result = 31 * result + data6;
        result = 31 * result + data7;
        return result;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {

        t.decimal("type", type);
        // The (byte) cast keeps only the low eight bits, so data above 127 shows as negative: 200
        // appears as -56, and an out-of-range 300 would appear as 44.
        t.array("data", new byte[] {(byte)data1, (byte)data2, (byte)data3, (byte)data4, (byte)data5, (byte)data6, (byte)data7});
    }
}
