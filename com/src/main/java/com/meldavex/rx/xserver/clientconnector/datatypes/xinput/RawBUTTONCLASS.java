/*
 * Button class record made of a button count, a button mask and one label atom per button. The
 * mask size is not stored separately. Its annotation derives it from the @PARAM deviceClassLength
 * minus 2 minus buttonsLen, and the label array holds buttonsLen atoms. getLength reverses that
 * derivation, so a value built with matching sizes reports back its deviceClassLength.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.AtomDebugger;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawBUTTONCLASS implements Serializable {

    /**
     * Used by the mask-size expression. equals and hashCode include it, but debugString does not
     * print it.
     */
    @PARAM
    @CARD16
    public final int deviceClassLength;

    @CARD16
    public final int buttonsLen;

    @NotNull
    @BYTE_ARRAY("deviceClassLength - 2 - that.buttonsLen")
    public final byte[] buttonMask;

    @NotNull
    @OBJECT_ARRAY("that.buttonsLen")
    public final RawATOM[] labels;

    public RawBUTTONCLASS(final int deviceClassLength, final int buttonsLen, @NotNull final byte[] buttonMask, @NotNull final RawATOM[] labels) {
        this.deviceClassLength = deviceClassLength;
        this.buttonsLen = buttonsLen;
        this.buttonMask = buttonMask;
        this.labels = labels;
    }

    /**
     * Rebuilds the total from its parts: with buttonsLen 3 and a 5-entry mask this returns 3+5+2 =
     * 10, which is the deviceClassLength the mask expression needs. It never reads
     * deviceClassLength, so the two values differ if the constructor receives sizes that do not
     * match.
     */
    public int getLength() {
        return buttonsLen + buttonMask.length + 2;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("buttons length", buttonsLen);
        protocolDebugBuilder.array("button masks", buttonMask);
        AtomDebugger.debugString(protocolDebugBuilder, "button-labels", labels);
    }

    /**
     * Compares both arrays by content through Arrays.equals; the labels are compared with each
     * RawATOM's equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawBUTTONCLASS that = (RawBUTTONCLASS) o;

        if (buttonsLen != that.buttonsLen) return false;
        if (deviceClassLength != that.deviceClassLength) return false;
        if (!Arrays.equals(buttonMask, that.buttonMask)) return false;
        if (!Arrays.equals(labels, that.labels)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = deviceClassLength;
        result = 31 * result + buttonsLen;
        result = 31 * result + Arrays.hashCode(buttonMask);
        result = 31 * result + Arrays.hashCode(labels);
        return result;
    }
}
