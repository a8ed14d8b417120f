/*
 * Produces the wire forms of a key press. The core KeyPress event takes the keycode as its detail,
 * along with time, root, pointer location, and a same-screen flag of 1 or 0. The XI2 KeyPress
 * event copies every field of the shared device-event body that KeyButtonPointerEvent builds for
 * the given device. The event can be created from a keycode and root, or from decoded SendEvent
 * data through the server.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawKeyPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseDeviceEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2KeyPressEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyButtonPointerData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Base Keypress
 */
public class KeyPressEvent extends KeyButtonPointerEvent {

   /**
    * Time, source device and pointer location start at their defaults for the given root.
    */
   public KeyPressEvent(short keycode, @NotNull Window root) {
      super(EventCode.KeyPress, keycode, root);
   }

   /**
    * The server resolves the windows named in the decoded data.
    */
   public KeyPressEvent(@NotNull XServer x, short keycode, @NotNull KeyButtonPointerData pData) {
      super(x, EventCode.KeyPress, keycode, pData);
   }

   @Override
   public IRawEvent getXI2RawEvent(int clientIndex, long sequence, @NotNull DeviceInt device) {
      // Passing KeyPress rather than Motion means the body carries no valuator mask or axis
      // values.
      RawXInput2BaseDeviceEvent ev = super.getXI2DeviceEvent(XInput2EventCode.KeyPress, device);

      // Each field of the base body passes through unchanged; the client index, send-event flag
      // and sequence come from this call.
      return new RawXInput2KeyPressEvent(clientIndex, isSendEvent(), sequence, ev.extension, ev.length, ev.evType,
            ev.deviceID, ev.time, ev.detail, ev.root, ev.event, ev.child, ev.rootX, ev.rootY, ev.eventX, ev.eventY,
            ev.buttonsLen, ev.valuatorsLen, ev.sourceID, ev.flags, ev.mods, ev.group, ev.buttons, ev.valuators, ev.axisValues);
   }

   @NotNull
   @Override
   public IRawEvent getRawEvent(int clientIndex, long sequence) {
      // The same-screen flag is sent as 1 or 0, and the keycode travels as the event detail.
      return new RawKeyPressEvent(clientIndex, isSendEvent(), sequence, getDetail(), getRawTime(), getRawRoot(),
            getRawData(), isSameScreen() ? 1 : 0);
   }
}
