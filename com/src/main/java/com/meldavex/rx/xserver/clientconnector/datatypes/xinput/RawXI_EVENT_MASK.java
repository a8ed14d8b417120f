/*
 * Holds an XInput event mask for one device: a device id, a mask length, and the mask bits, whose
 * size the @PARAMS expression takes from maskLen. getXIEventMask turns the bits into a set of
 * XInput2EventCode values. debugString prints the same bits, labelled with those codes.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawXI_EVENT_MASK {
    @NotNull
    public final RawDEVICE_ID deviceID;
    @CARD16
    public final int maskLen;
    @NotNull
    @PARAMS("that.maskLen")
    public final RawSETofNUMBER_MASK mask;

    public RawXI_EVENT_MASK(@NotNull RawDEVICE_ID deviceID, int maskLen, @NotNull RawSETofNUMBER_MASK mask) {
        this.deviceID = deviceID;
        // maskLen is stored as returned by RawUtil.isCARD16; deviceID and mask are kept as passed.
        this.maskLen = RawUtil.isCARD16(maskLen);
        this.mask = mask;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawXI_EVENT_MASK that = (RawXI_EVENT_MASK) obj;

        if (maskLen != that.maskLen) return false;
        if (!deviceID.equals(that.deviceID)) return false;
        if (!mask.equals(that.mask)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = deviceID.hashCode();
        result = 31 * result + maskLen;
        result = 31 * result + mask.hashCode();
        return result;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        deviceID.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("mask-len", maskLen);
        mask.debugString(protocolDebugBuilder, "event-mask", XInput2EventCode.class);
    }

    /**
     * Hands off to the mask's toEnumSet with XInput2EventCode as the element type, so the set can
     * only hold constants that enum defines.
     */
    public EnumSet<XInput2EventCode> getXIEventMask() {
        return mask.toEnumSet(XInput2EventCode.class);
    }

}
