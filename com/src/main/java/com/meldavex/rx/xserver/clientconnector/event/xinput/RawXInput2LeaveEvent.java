/*
 * Models an XInput2 leave event as a generic XINPUT extension event built on the shared
 * enter/leave/focus base class, which holds all the field data. The annotation ties the class to
 * the "Leave" code of XInput2EventCode and turns off the implicit length field. getXgeEventCode
 * reports the same code as an enum constant. Unlike the device events beside it, it takes mode,
 * sameScreen and focus values and no valuator data.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Pointer left the window.
 */
@EventProtocol(value = EventCode.Generic,
    xgeExtension = OpCode.XINPUT,
    xgeEventCode = "Leave",
    xgeEventClass = XInput2EventCode.class,
    emitImplicitLengthField = false)
public class RawXInput2LeaveEvent extends RawXInput2BaseEnterLeaveFocus {

  /**
   * Raw event.
   */
  public RawXInput2LeaveEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension,
                              int length, int evType, @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time,
                              @NotNull RawDEVICE_ID sourceID, int mode, int detail, @NotNull RawWINDOW root,
                              @NotNull RawWINDOW event, @NotNull RawWINDOW child, @NotNull RawFP1616 rootX,
                              @NotNull RawFP1616 rootY, @NotNull RawFP1616 eventX, @NotNull RawFP1616 eventY,
                              int sameScreen, int focus, int buttonsLen, @NotNull RawMODIFIER_INFO mods,
                              @NotNull RawGROUP_INFO group, @NotNull RawSETofNUMBER_MASK buttons) {
    // Passes every argument straight to the base constructor in the declared order. Root, event
    // and child are all RawWINDOW, and the four coordinates are all RawFP1616, so a swap in either
    // list would compile and misplace values.
    super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time,
          sourceID, mode, detail, root, event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen,
          mods, group,
          buttons);
  }

  @NotNull
  @Override
  public Enum getXgeEventCode() {
    // Matches the annotation's "Leave" string, so the two are kept in step.
    return XInput2EventCode.Leave;
  }
}
