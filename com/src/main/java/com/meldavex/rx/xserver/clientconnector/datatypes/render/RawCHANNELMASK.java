/*
 * Immutable shift/mask pair for one colour channel. Equality and hashing use both values, and
 * toString renders the mask in hex followed by the shift. getShiftedMask places the mask at its
 * bit position.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawCHANNELMASK implements Serializable {
    @CARD16 public final int shift;
    @CARD16 public final int mask;


    /**
     * Both arguments pass through RawUtil.isCARD16, and its return value is what gets stored and
     * later seen by equals, hashCode and getShiftedMask.
     */
    public RawCHANNELMASK(int shift, int mask) {
        this.shift = RawUtil.isCARD16(shift);
        this.mask = RawUtil.isCARD16(mask);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawCHANNELMASK that = (RawCHANNELMASK) obj;

        if (mask != that.mask) {
            return false;
        }
        return shift == that.shift;
    }

    @Override
    public int hashCode() {
        int result = shift;
        result = 31 * result + mask;
        return result;
    }

    /**
     * Writes the toString text under the given name, for example ending in " << 8" for a shift of
     * 8.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name,toString());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("CHANNELMASK ");
        builder.append(ProtocolDebugBuilder.hexPrefixedValue(mask, 6));

        builder.append(" << ");
        builder.append(shift);

        return builder.toString();
    }

    /**
     * Java int shifts use only the low five bits of shift; for example, mask 0xff with shift 16
     * gives 0xff0000.
     */
    public int getShiftedMask() {
        return mask << shift;
    }
}
