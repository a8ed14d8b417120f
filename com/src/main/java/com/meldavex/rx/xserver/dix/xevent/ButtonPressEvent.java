package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawButtonPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseDeviceEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2ButtonPressEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyButtonPointerData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Data for a ButtonPress event
 */
public class ButtonPressEvent extends KeyButtonPointerEvent {

    /**
     * Construct a core protocol only ButtonPress 
     * @param button The button, if there is one, that caused this event 
     * @param root The root window for this event 
     */
    public ButtonPressEvent(short button, Window root) {
        // This core-only form carries just the button and root window; no pointer data is
        // supplied.
        super(EventCode.ButtonPress, button, root);
    }

    /**
     * Construct a ButtonPress including data
     * @param pThis The XServer object to which this event is logically attached 
     * @param button The button, if any, that caused this event.  
     * @param kbpdata The data for this event
     */
    public ButtonPressEvent(XServer pThis, short button, KeyButtonPointerData kbpdata) {
        super(pThis, EventCode.ButtonPress, button, kbpdata);
    }


    @Override
    public IRawEvent getXI2RawEvent(int sequence, long byteSequence, 
        @NotNull DeviceInt d) {
      // The XInput2 form starts from the shared device event built for ButtonPress on device d.
      // Every device field is then copied unchanged into the raw press event. Only the sequence
      // values and the send-event flag come from this event itself.
      RawXInput2BaseDeviceEvent devEvent = getXI2DeviceEvent(
          XInput2EventCode.ButtonPress, d);
      return new RawXInput2ButtonPressEvent(sequence, isSendEvent(), 
          byteSequence, devEvent.extension, devEvent.length, devEvent.evType, 
          devEvent.deviceID, devEvent.time, devEvent.detail, devEvent.root, 
          devEvent.event, devEvent.child, devEvent.rootX, devEvent.rootY, 
          devEvent.eventX, devEvent.eventY, devEvent.buttonsLen, 
          devEvent.valuatorsLen, devEvent.sourceID, devEvent.flags, 
          devEvent.mods, devEvent.group, devEvent.buttons, devEvent.valuators, 
          devEvent.axisValues);
    }

    @Override
    public @NotNull 
    IRawEvent getRawEvent(int sequence, long byteSequence) {
        // The core raw event takes same-screen as an int, so the boolean is sent as 1 or 0. The
        // button number travels as the detail.
        return new RawButtonPressEvent(sequence, isSendEvent(), byteSequence, 
            getDetail(), getRawTime(), getRawRoot(), getRawData(),
            isSameScreen() ? 1 : 0);
    }
}
