/*
 * Holds one button count, annotated as CARD16 but stored in a Java short. It is printed as a
 * decimal, and equality and hashing use that count alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawBUTTONINFO implements Serializable {

    /**
     * A short is signed, so counts above 32767 are held as negatives; for example, 40000 is held
     * as -25536.
     */
    @CARD16
    public final short numButtons;

    public RawBUTTONINFO(short numButtons) {

        this.numButtons = numButtons;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("num_buttons", numButtons);
    }
    
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawBUTTONINFO that = (RawBUTTONINFO) o;

        if (numButtons != that.numButtons) return false;

        return true;
    }

    /**
     * Returns the widened short, so counts held as negatives also hash to negative values.
     */
    @Override
    public int hashCode() {
        return numButtons;
    }
}
