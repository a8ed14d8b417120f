/*
 * Holds a GLX attribute list as a count plus a flat array of 32-bit words. It can print both for
 * protocol debugging, and it compares by value, so equal lists are equal and hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawLISTofATTRIBUTE_TUPLE implements Serializable {

    @CARD32
    public final int n0;

    /**
     * The annotation ties this array's length to n0: three CARD32 words per attribute, so n0 = 4
     * means 12 entries.
     */
    @OBJECT_ARRAY(value = "that.n0*3", rawType = WireTypeEnum.CARD32)
    public final int[] data;

    public RawLISTofATTRIBUTE_TUPLE(int n0, int[] data) {
        this.n0 = n0;
        this.data = data;
    }

    public void debugString(@NotNull  ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("num_attributes", n0);
        protocolDebugBuilder.array("attributes", data);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        RawLISTofATTRIBUTE_TUPLE that = (RawLISTofATTRIBUTE_TUPLE) obj;
        // Arrays.equals compares element by element, so two instances with the same count and the
        // same words are equal even when they hold different arrays.
        return n0 == that.n0 &&
               Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = n0;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
}
