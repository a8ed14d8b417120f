/*
 * Holds a key count and the keycodes. getLength derives the wire length from the count alone,
 * while toString, equals and hashCode use the key array by content.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key class of an XInput 2 device: its keycodes.
 */
@DataTypeProtocol
public class RawKEYCLASS implements Serializable {
    /**
     * getLength and equals read this count. Nothing here checks that it matches keys.length, so
     * the caller has to keep the two in step.
     */
    @CARD16 public final int nKeys;
    /**
     * The annotation names nKeys as the element count, with one CARD32 per keycode.
     */
    @OBJECT_ARRAY(value = "that.nKeys", rawType = WireTypeEnum.CARD32) @NotNull public final int[] keys;

    public RawKEYCLASS(int nKeys, @NotNull int[] keys) {
        this.nKeys = nKeys;
        this.keys = keys;
    }

    /**
     * The length of the class in 4-byte units: type, length, source id and key count take 2, and
     * each keycode 1.
     */
    public int getLength() {
        // Three keys give 2 + 3 = 5 units, which is 20 bytes. An empty class still takes 2 units.
        return 2 + nKeys;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "key-class");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Only the keys are printed, for example "keys [9, 10, 11]". The count does not appear.
        return "keys " + Arrays.toString(keys);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKEYCLASS that = (RawKEYCLASS) o;

        // The count is compared first and then the array contents, through Arrays.equals.
        return nKeys == that.nKeys
                && Arrays.equals(keys, that.keys);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nKeys;
        result = 31 * result + Arrays.hashCode(keys);
        return result;
    }
}
