/*
 * Holds one LED feedback entry of an XKB device description as immutable fields plus two arrays
 * whose lengths follow from bit masks. It renders the entry as one debug line and compares and
 * hashes every field, the arrays element by element through the equals of RawATOM and
 * XKBIndicator.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names and maps of one LED feedback of an XKB input device.
 */
@DataTypeProtocol
public class XKBDeviceLedInfo implements Serializable {
    @CARD16 public final int ledClass;
    @CARD16 public final int ledID;
    @CARD32 public final int namesPresent;
    @CARD32 public final int mapsPresent;
    @CARD32 public final int physIndicators;
    @CARD32 public final int state;
    /**
     * One atom per set bit of namesPresent: a namesPresent of 0b1011 has three set bits and so
     * three names, so a caller building one must keep the array length and the mask in step.
     */
    @OBJECT_ARRAY("Integer.bitCount(that.namesPresent)") @NotNull public final RawATOM[] names;
    /**
     * Likewise one indicator map per set bit of mapsPresent; a mask with no bits set means an
     * empty array.
     */
    @OBJECT_ARRAY("Integer.bitCount(that.mapsPresent)") @NotNull public final XKBIndicator[] indicators;

    /**
     * The arrays are stored as given, not copied.
     */
    public XKBDeviceLedInfo(int ledClass, int ledID, int namesPresent, int mapsPresent, int physIndicators, int state, @NotNull RawATOM[] names, @NotNull XKBIndicator[] indicators) {
        this.ledClass = ledClass;
        this.ledID = ledID;
        this.namesPresent = namesPresent;
        this.mapsPresent = mapsPresent;
        this.physIndicators = physIndicators;
        this.state = state;
        this.names = names;
        this.indicators = indicators;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "led-info");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // The masks print in signed decimal, so a mapsPresent of 0x80000000 shows as -2147483648;
        // the arrays print through their elements' toString.
        return "ledClass=" + ledClass + ", " + "ledID=" + ledID + ", " + "namesPresent=" + namesPresent + ", " + "mapsPresent=" + mapsPresent + ", " + "physIndicators=" + physIndicators + ", " + "state=" + state + ", " + "names=" + Arrays.toString(names) + ", " + "indicators=" + Arrays.toString(indicators);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBDeviceLedInfo that = (XKBDeviceLedInfo) o;

        // Arrays.equals compares contents, so instances built from separate but equal arrays are
        // equal, and hashCode matches through Arrays.hashCode.
        return ledClass == that.ledClass
                && ledID == that.ledID
                && namesPresent == that.namesPresent
                && mapsPresent == that.mapsPresent
                && physIndicators == that.physIndicators
                && state == that.state
                && Arrays.equals(names, that.names)
                && Arrays.equals(indicators, that.indicators);
    }

    @Override
    public int hashCode() {
        // Fields enter the hash in declaration order; they are the same fields equals compares.
        int result = 0;
        result = 31 * result + ledClass;
        result = 31 * result + ledID;
        result = 31 * result + namesPresent;
        result = 31 * result + mapsPresent;
        result = 31 * result + physIndicators;
        result = 31 * result + state;
        result = 31 * result + Arrays.hashCode(names);
        result = 31 * result + Arrays.hashCode(indicators);
        return result;
    }
}
