/*
 * Sets the input focus of a single XInput2 device. The request's window may be one of the focus
 * special values rather than a real window, and it is passed on as wrapped. The request time is
 * validated and the device is resolved by its XI2 ID. Both times and the device then go to
 * setFocusForDevice, which decides whether the change applies.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowFocus;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SetFocusRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.structures.DeviceWindowInteraction;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class XInput2SetFocusRequest extends ExtensionRequest<XInputOpCode, RawXInput2SetFocusRequest> {


    public XInput2SetFocusRequest(Client client, @NotNull RawXInput2SetFocusRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {

        Globals globals = client.getXserver().getGlobals();
        // Using RawWindowFocus lets the focus special values through, and the wrapper is handed on
        // without being validated here.
        WINDOWEnum<RawWindowFocus> focusWindow = new WINDOWEnum<>(this, raw.window, RawWindowFocus.class);
        // The server's current time is passed along with the request time so setFocusForDevice can
        // compare the two.
        TimeStamp currentTime = globals.getCurrentTime();
        TimeStamp requestTime = new TIMESTAMP(this, raw.time).validate();
        DeviceInt device = InputInfo.verifyXIv2Device(this.client, raw.deviceID);
        // The revert-to value is always Parent for XI2 focus changes made through this request.
        DeviceWindowInteraction.setFocusForDevice(device, focusWindow, InputFocusRevertTo.Parent, currentTime, requestTime);
    }


}
