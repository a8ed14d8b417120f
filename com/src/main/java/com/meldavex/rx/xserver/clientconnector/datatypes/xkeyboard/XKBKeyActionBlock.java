/*
 * Carries all key actions for a run of keys in two steps: a count for each key, then one flat
 * array of actions whose length is the total of those counts. The static sum helper is named in
 * the annotation on keyActions, so the array is sized from numDesc. numDesc must therefore be
 * filled before keyActions.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key actions of an XKB keyboard map: the count of actions of each key, then all the actions in key order.
 */
@DataTypeProtocol
public class XKBKeyActionBlock implements Serializable {
    /**
     * nKeyActions gives the length of numDesc, that is, the number of keys covered, not the number
     * of actions.
     */
    @CARD8 public final int nKeyActions;
    /**
     * Each count is a CARD8 kept in an int; pad = true asks the annotation-driven codec to pad
     * after the byte run.
     */
    @OBJECT_ARRAY(value = "that.nKeyActions", rawType = WireTypeEnum.CARD8, pad = true) @NotNull public final int[] numDesc;
    /**
     * Example: numDesc [2, 0, 1] sums to 3, so three actions follow: two for the first key, none
     * for the second, one for the third.
     */
    @OBJECT_ARRAY("XKBKeyActionBlock.sum(that.numDesc)") @NotNull public final XKBKeyAction[] keyActions;

    public XKBKeyActionBlock(int nKeyActions, @NotNull int[] numDesc, @NotNull XKBKeyAction[] keyActions) {
        this.nKeyActions = nKeyActions;
        this.numDesc = numDesc;
        this.keyActions = keyActions;
    }

    /**
     * @return the total of the counts, that is the number of actions that follow them
     */
    public static int sum(@NotNull int[] counts) {
        // An empty array gives 0. Entries are byte-sized, so the int total can only overflow past
        // about eight million entries.
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        return total;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "key-actions");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Omits nKeyActions, though equals and hashCode still use it; the printed numDesc length
        // shows the same number.
        return "numDesc=" + Arrays.toString(numDesc) + ", keyActions=" + Arrays.toString(keyActions);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKeyActionBlock that = (XKBKeyActionBlock) o;

        return nKeyActions == that.nKeyActions
                && Arrays.equals(numDesc, that.numDesc)
                && Arrays.equals(keyActions, that.keyActions);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nKeyActions;
        result = 31 * result + Arrays.hashCode(numDesc);
        result = 31 * result + Arrays.hashCode(keyActions);
        return result;
    }
}
