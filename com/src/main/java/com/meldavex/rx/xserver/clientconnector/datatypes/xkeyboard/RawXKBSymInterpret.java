/*
 * Holds one XKB symbol-interpretation entry: a keysym, a real-modifier mask, a
 * RawSYM_INTERPRET_MATCH, the virtual-modifier and flags bytes, and an XKBAction. The constructor
 * sets every field once, and all are final. equals, hashCode and debugString each walk all six
 * fields, so a new field must be added to all three to keep equality, hashing and logging in step.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawXKBSymInterpret {

        @NotNull public final RawKEY_SYM            sym;
        @NotNull public final RawKEY_MASK          mods;           // real
        @NotNull public final RawSYM_INTERPRET_MATCH match;
        /**
         * virtualMod and flags are plain ints marked CARD8. The constructor does not range-check
         * them, and debugString prints each with hexByte.
         */
        @CARD8 public final int                     virtualMod;
        @CARD8 public final int                     flags;
        @NotNull public final XKBAction             action;

    public RawXKBSymInterpret(@NotNull RawKEY_SYM sym, @NotNull RawKEY_MASK mods, @NotNull
        RawSYM_INTERPRET_MATCH match, int virtualMod, int flags, @NotNull XKBAction action) {
        this.sym = sym;
        this.mods = mods;
        this.match = match;
        this.virtualMod = virtualMod;
        this.flags = flags;
        this.action = action;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawXKBSymInterpret that = (RawXKBSymInterpret) obj;

        // The two int fields are compared first because they are the cheapest checks; the order
        // does not change the result.
        if (flags != that.flags) return false;
        if (virtualMod != that.virtualMod) return false;
        if (!action.equals(that.action)) return false;
        if (!match.equals(that.match)) return false;
        if (!mods.equals(that.mods)) return false;
        return sym.equals(that.sym);
    }

    @Override
    public int hashCode() {
        int result = sym.hashCode();
        result = 31 * result + mods.hashCode();
        result = 31 * result + match.hashCode();
        result = 31 * result + virtualMod;
        result = 31 * result + flags;
        result = 31 * result + action.hashCode();
        return result;
    }

    /**
     * Output follows the field declaration order, with the match contributing its level-one flag
     * line and its interpret ordinal line.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
            sym.debugString(t);
            mods.debugString(t, "mods");
            match.debugString(t);
            t.hexByte("virtual-mod", virtualMod);
            t.hexByte("flags", flags);
            action.debugString(t);
    }
}
