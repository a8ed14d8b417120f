/*
 * Produces the wire forms of a focus-in notification. The core event is built from the detail,
 * event window and mode kept by the FocusEvent base. The XInput2 FocusIn event is copied from a
 * base record filled by getXI2ELFocusEvent. The event can be created from decoded FocusInOutData,
 * or directly from a detail, window and mode.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawFocusInEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseEnterLeaveFocus;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2FocusInEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.FocusInOutData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

public class FocusInEvent extends FocusEvent {
   public FocusInEvent(@NotNull FocusInOutData data) {
      super(EventCode.FocusIn, data);
   }

   public FocusInEvent(@NotNull EnterLeaveDetail detail, @NotNull Window event, NotifyMode mode) {
      super(EventCode.FocusIn, detail, event, mode);
   }

   @Override
   public IRawEvent getXI2RawEvent(int clientIndex, long sequence, @NotNull DeviceInt device) {
      // The base record is built with the FocusIn code, so its type field already marks the event
      // as focus-in.
      RawXInput2BaseEnterLeaveFocus ev = super.getXI2ELFocusEvent(XInput2EventCode.FocusIn, device);

      // Each field of the base record passes through unchanged, and only the concrete raw class
      // differs. The client index, send-event flag and sequence come from this call, not from the
      // base record.
      return new RawXInput2FocusInEvent(clientIndex, isSendEvent(), sequence, ev.extension, ev.length, ev.evType,
            ev.deviceID, ev.time, ev.sourceID, ev.mode, ev.detail, ev.root, ev.event, ev.child, ev.rootX, ev.rootY,
            ev.eventX, ev.eventY, ev.sameScreen, ev.focus, ev.buttonsLen, ev.mods, ev.group, ev.buttons);
   }

   @NotNull
   @Override
   public IRawEvent getRawEvent(int clientIndex, long sequence) {
      // The core event ignores devices; the raw detail, event window and mode come from the
      // FocusEvent base.
      return new RawFocusInEvent(clientIndex, isSendEvent(), sequence, getRawFocusDetail(), getRawEventWindow(), getRawMode());
   }
}
