/*
 * Holds a counted list of 16-bit refresh rates with value equality and debug output. The count is
 * kept beside the array, and the OBJECT_ARRAY annotation ties the array length to that.nRates. The
 * constructor stores both as given without comparing them, so callers must keep them consistent.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawREFRESH_RATES implements Serializable {
    @CARD16
    public final int nRates;

    /**
     * Rates are raw CARD16 values held in a Java short, so a rate above 32767 reads as negative
     * unless masked with 0xFFFF.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.nRates", rawType = WireTypeEnum.CARD16)
    public final short[] rates;

    public RawREFRESH_RATES(int nRates, @NotNull short[] rates) {
        this.nRates = nRates;
        this.rates = rates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawREFRESH_RATES that = (RawREFRESH_RATES) o;

        // Arrays.equals compares contents, so instances built from separate arrays holding the
        // same rates are equal.
        return nRates == that.nRates &&
               Arrays.equals(rates, that.rates);
    }

    @Override
    public int hashCode() {
        int result = nRates;
        result = 31 * result + Arrays.hashCode(rates);
        return result;
    }

    /**
     * The count is printed first, then the rates as an array.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("n-rates", nRates);
        protocolDebugBuilder.array("rates", rates);
    }
}
