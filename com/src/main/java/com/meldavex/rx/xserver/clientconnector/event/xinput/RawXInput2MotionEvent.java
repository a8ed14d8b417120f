/*
 * Models an XInput2 pointer-motion event as a generic XINPUT extension event whose fields all live
 * in the device-event base class. Those fields include the button and valuator masks and the axis
 * values. The annotation selects the "Motion" code of XInput2EventCode and turns off the implicit
 * length field, and getXgeEventCode returns that code as an enum constant. The class adds no state
 * of its own, so it differs from the key-release class in this package only by the code it
 * reports.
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
 * Pointer moved to new position.
 */
@EventProtocol(value = EventCode.Generic,
    xgeExtension = OpCode.XINPUT,
    xgeEventCode = "Motion",
    xgeEventClass = XInput2EventCode.class,
    emitImplicitLengthField = false)
public class RawXInput2MotionEvent extends RawXInput2BaseDeviceEvent {

  /**
   * Raw event.
   */
  public RawXInput2MotionEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length,
                               int evType, @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time, int detail,
                               @NotNull RawWINDOW root, @NotNull RawWINDOW event, @NotNull RawWINDOW child,
                               @NotNull RawFP1616 rootX, @NotNull RawFP1616 rootY, @NotNull RawFP1616 eventX,
                               @NotNull RawFP1616 eventY, int buttonsLen, int valuatorsLen,
                               @NotNull RawDEVICE_ID sourceID, int flags, @NotNull RawMODIFIER_INFO mods,
                               @NotNull RawGROUP_INFO group, @NotNull RawSETofNUMBER_MASK buttons,
                               @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues) {
    // Forwards all arguments unchanged to the base constructor. buttonsLen and valuatorsLen are
    // passed as given, next to the buttons and valuators masks and the axisValues array, and this
    // constructor does not compare the lengths with them. Same-typed neighbours such as rootX and
    // rootY must keep their order.
    super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time,
          detail, root, event, child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags,
          mods, group,
          buttons, valuators, axisValues);
  }

  @NotNull
  @Override
  public Enum getXgeEventCode() {
    // Returns the constant named by the annotation's "Motion" string.
    return XInput2EventCode.Motion;
  }
}
