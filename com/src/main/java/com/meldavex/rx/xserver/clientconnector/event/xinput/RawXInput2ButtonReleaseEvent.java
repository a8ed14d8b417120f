/*
 * Represents the XInput2 button-release event as a concrete generic event. Its layout and
 * constructor match the button-press class, and only the annotated and returned event code differ:
 * "ButtonRelease". All constructor values pass unchanged to RawXInput2BaseDeviceEvent.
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
 * The xgeEventCode string and the constant returned by getXgeEventCode must name the same
 * XInput2EventCode entry.
 */
@EventProtocol(
    value = EventCode.Generic, emitImplicitLengthField = false,
    xgeExtension = OpCode.XINPUT, xgeEventClass = XInput2EventCode.class, xgeEventCode = "ButtonRelease"
)
public class RawXInput2ButtonReleaseEvent extends RawXInput2BaseDeviceEvent
{
    /**
     * Takes the same parameter list in the same order as the button-press constructor, so code
     * that builds either event can supply identical arguments.
     */
    public RawXInput2ButtonReleaseEvent(
        int clientIndex,
        boolean sendEvent,
        long sequenceNumber,
        byte extension,
        int length,
        int evType,
        @NotNull RawDEVICE_ID deviceID,
        @NotNull RawTIMESTAMP time,
        int detail, @NotNull RawWINDOW root,
        @NotNull RawWINDOW event,
        @NotNull RawWINDOW child,
        @NotNull RawFP1616 rootX, @NotNull RawFP1616 rootY,
        @NotNull RawFP1616 eventX, @NotNull RawFP1616 eventY,
        int buttonsLen, int valuatorsLen, @NotNull RawDEVICE_ID sourceID,
        int flags, @NotNull RawMODIFIER_INFO mods,
        @NotNull RawGROUP_INFO group, @NotNull RawSETofNUMBER_MASK buttons,
        @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues
    )
    {
        // Forwards positionally; the RawFP1616 coordinates and RawWINDOW values share types, so
        // the order must follow the parent's declaration exactly.
        super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, root, event,
            child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods,
            group, buttons, valuators, axisValues);
    }

    /**
     * Returns ButtonRelease; together with the exact-class check inherited in equals, this keeps
     * release events distinct from press events that carry the same fields.
     */
    @Override
    public @NotNull Enum getXgeEventCode()
    {
        return XInput2EventCode.ButtonRelease;
    }
}
