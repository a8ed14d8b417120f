package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawButtonReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2BaseDeviceEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyButtonPointerData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * Data for a ButtonRelease Event 
 */
public class ButtonReleaseEvent extends KeyButtonPointerEvent  {

    /**
     * Construct a core protocol ButtonRelease event
     * @param buttonDetail The button that is causing this event
     * @param root The window that should be used for this event 
     */
    public ButtonReleaseEvent(short buttonDetail, Window root) {
        super(EventCode.ButtonRelease, buttonDetail, root);
    }

    /**
     * Construct a ButtonRelease event with data
     * @param pThis The XServer instance for which this event is generated.
     * @param button The button causing this event
     * @param kbpdata The KeyButtonPointer event data structure.
     */
    public ButtonReleaseEvent(XServer pThis, short button, KeyButtonPointerData kbpdata) {
        super(pThis, EventCode.ButtonRelease, button, kbpdata);
    }


    @Override
    public IRawEvent getXI2RawEvent(int sequence, long byteSequence, 
        @NotNull DeviceInt d) {
      // The XInput2 form starts from the shared device event built for ButtonRelease on device d.
      // Every device field is then copied unchanged into the raw release event. Only the sequence
      // values and the send-event flag come from this event itself.
      RawXInput2BaseDeviceEvent devEvent = 
          getXI2DeviceEvent(XInput2EventCode.ButtonRelease, d);
      return new RawXInput2ButtonReleaseEvent(sequence, isSendEvent(), 
          byteSequence, devEvent.extension, devEvent.length, devEvent.evType, 
          devEvent.deviceID, devEvent.time, devEvent.detail, devEvent.root, 
          devEvent.event, devEvent.child, devEvent.rootX, devEvent.rootY, 
          devEvent.eventX, devEvent.eventY, devEvent.buttonsLen, 
          devEvent.valuatorsLen, devEvent.sourceID, devEvent.flags, 
          devEvent.mods, devEvent.group, devEvent.buttons, devEvent.valuators, 
          devEvent.axisValues);
    }

    @Override
    public @NotNull IRawEvent getRawEvent(int sequence, long byteSequence) {
        // The core raw event takes same-screen as an int, so the boolean is sent as 1 or 0. The
        // released button travels as the detail.
        return new RawButtonReleaseEvent(sequence, isSendEvent(), 
            byteSequence, getDetail(), getRawTime(), getRawRoot(),
            getRawData(), isSameScreen() ? 1 : 0);
    }
}
