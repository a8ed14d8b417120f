/*
 * Models an XInput2 raw button-press event as a generic XINPUT extension event on the raw-event
 * base class. That base class holds the detail, the source device, the valuator mask and two
 * arrays of axis values. Unlike the pointer and key events beside it, this event carries no
 * windows or coordinates, and its flags arrive as a RawSETofEVENT rather than an int. The
 * annotation and getXgeEventCode both name the "RawButtonPress" code.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * A button was pressed on some device.
 */
@EventProtocol(value = EventCode.Generic,
    xgeExtension = OpCode.XINPUT,
    xgeEventCode = "RawButtonPress",
    xgeEventClass = XInput2EventCode.class,
    emitImplicitLengthField = false)
public class RawXInput2RawButtonPressEvent extends RawXInput2BaseRawEvent {

  /**
   * Raw event.
   */
  public RawXInput2RawButtonPressEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension,
                                       int length, int evType, @NotNull RawDEVICE_ID deviceID,
                                       @NotNull RawTIMESTAMP time, int detail, @NotNull RawDEVICE_ID sourceID,
                                       int valuatorsLen, @NotNull RawSETofEVENT flags,
                                       @NotNull RawSETofNUMBER_MASK valuators, @NotNull RawFP3232[] axisValues,
                                       @NotNull RawFP3232[] axisValuesRaw) {
    // Forwards every argument unchanged and in order. axisValues and axisValuesRaw share the
    // RawFP3232[] type, so swapping them would compile but exchange the two sets of values.
    super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time,
          detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
  }

  @NotNull
  @Override
  public Enum getXgeEventCode() {
    // Matches the annotation's xgeEventCode string "RawButtonPress", keeping the annotation and
    // the run-time code in step.
    return XInput2EventCode.RawButtonPress;
  }
}
