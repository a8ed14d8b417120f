/*
 * Pairs a modifier value with an ErrorCode status, followed by a three-unit @PAD8 padding field.
 * equals and hashCode cover only the two instance fields, because the padding field is static.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawXI_GRAB_MODIFIER_INFO implements Serializable {
    /**
     * Stored in a Java int, so a CARD32 above 2147483647 reads back as a negative number.
     */
    @CARD32
    public final int modifiers;
    @ENUM(ErrorCode.class)
    public final int status;
    @PAD8(value = 3)
    private static final int pad0=0;

    public RawXI_GRAB_MODIFIER_INFO(int modifiers, int status) {
        this.modifiers = modifiers;
        this.status = RawUtil.isCARD8(status);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXI_GRAB_MODIFIER_INFO that = (RawXI_GRAB_MODIFIER_INFO) o;

        if (modifiers != that.modifiers) return false;
        if (status != that.status) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For modifiers 4 and status 2, the result is 31 * 4 + 2 = 126.
        int result = modifiers;
        result = 31 * result + status;
        return result;
    }

    public void debugString(ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("modifiers", this.modifiers);
        // status is printed through the ErrorCode enumeration, and modifiers as a plain decimal.
        protocolDebugBuilder.enumeration("status", this.status, ErrorCode.class);
    }
}
