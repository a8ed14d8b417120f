/*
 * Represents the XInput2 button-press event as a concrete generic event. The EventProtocol
 * annotation ties the class to the generic event code, the XINPUT extension and the "ButtonPress"
 * code in XInput2EventCode, with no implicit length field emitted. The constructor forwards every
 * value unchanged to RawXInput2BaseDeviceEvent, and getXgeEventCode reports the matching enum
 * constant.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * The xgeEventCode string must name the same XInput2EventCode constant that getXgeEventCode
 * returns, or the annotated mapping and the runtime code will disagree.
 */
@EventProtocol(
    value = EventCode.Generic, emitImplicitLengthField = false,
    xgeExtension = OpCode.XINPUT, xgeEventClass = XInput2EventCode.class, xgeEventCode = "ButtonPress"
)
public class RawXInput2ButtonPressEvent extends RawXInput2BaseDeviceEvent
{
    /**
     * Unlike the raw-event base, flags arrives here as a plain int and there is only one axis
     * array, whose length is expected to match the set bits of valuators.
     */
    public RawXInput2ButtonPressEvent(
        int clientIndex,
        boolean sendEvent,
        long sequenceNumber,
        byte extension,
        int length,
        int evType,
        @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time,
        int detail, @NotNull RawWINDOW root, @NotNull RawWINDOW event,
        @NotNull RawWINDOW child, @NotNull RawFP1616 rootX,
        @NotNull RawFP1616 rootY, @NotNull RawFP1616 eventX,
        @NotNull RawFP1616 eventY, int buttonsLen, int valuatorsLen,
        @NotNull RawDEVICE_ID sourceID,  int flags,
        @NotNull RawMODIFIER_INFO mods, @NotNull RawGROUP_INFO group,
        @NotNull RawSETofNUMBER_MASK buttons,
        @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues
    )
    {
        // Arguments are passed positionally in the parent's declared order; several adjacent
        // parameters share a type, such as the four RawFP1616 coordinates or the three RawWINDOW
        // values, so a swapped pair would still compile.
        super(
            clientIndex,
            sendEvent,
            sequenceNumber,
            extension,
            length,
            evType,
            deviceID,
            time,
            detail,
            root,
            event,
            child,
            rootX,
            rootY,
            eventX,
            eventY,
            buttonsLen,
            valuatorsLen,
            sourceID,
            flags,
            mods,
            group,
            buttons,
            valuators,
            axisValues
        );
    }

    /**
     * Returns the ButtonPress constant, which equals and the XINPUT header use to tell this event
     * kind apart at runtime.
     */
    @Override
    public @NotNull
    Enum getXgeEventCode()
    {
        return XInput2EventCode.ButtonPress;
    }
}
