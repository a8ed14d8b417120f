/*
 * Models an XInput2 key-release event as a generic event of the XINPUT extension, keeping every
 * field in the device-event base class. This subclass only tags the data with its event code. The
 * annotation picks EventCode.Generic and the "KeyRelease" name from XInput2EventCode and sets
 * emitImplicitLengthField to false. At run time, getXgeEventCode reports that same code as an enum
 * constant. All fields arrive together through the constructor, so an instance exists only once
 * every value is known.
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
 * A key on one keyboard was released.
 */
@EventProtocol(value = EventCode.Generic,
    xgeExtension = OpCode.XINPUT,
    xgeEventCode = "KeyRelease",
    xgeEventClass = XInput2EventCode.class,
    emitImplicitLengthField = false)
public class RawXInput2KeyReleaseEvent extends RawXInput2BaseDeviceEvent {

  /**
   * Raw event.
   */
  public RawXInput2KeyReleaseEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension,
                                   int length, int evType, @NotNull RawDEVICE_ID deviceID,
                                   @NotNull RawTIMESTAMP time, int detail, @NotNull RawWINDOW root,
                                   @NotNull RawWINDOW event, @NotNull RawWINDOW child, @NotNull RawFP1616 rootX,
                                   @NotNull RawFP1616 rootY, @NotNull RawFP1616 eventX, @NotNull RawFP1616 eventY,
                                   int buttonsLen, int valuatorsLen, @NotNull RawDEVICE_ID sourceID, int flags,
                                   @NotNull RawMODIFIER_INFO mods, @NotNull RawGROUP_INFO group,
                                   @NotNull RawSETofNUMBER_MASK buttons, @NotNull RawSETofNUMBER_MASK valuators,
                                   @NotNull RawFP3232[] axisValues) {
    // Every argument goes unchanged, and in the same order, to the base constructor, and nothing
    // is kept here. Neighbouring parameters often share a type: three RawWINDOW values, four
    // RawFP1616 coordinates and two RawSETofNUMBER_MASK sets. Reordering either list would still
    // compile but would silently assign values to the wrong fields.
    super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time,
          detail, root, event, child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags,
          mods, group, buttons, valuators, axisValues);
  }

  @NotNull
  @Override
  public Enum getXgeEventCode() {
    // Returns the constant named by the annotation's xgeEventCode string "KeyRelease", so renaming
    // one means changing the other to match.
    return XInput2EventCode.KeyRelease;
  }
}
