/*
 * Handles the XInput SetDeviceFocus request by checking its arguments and then handing them to
 * DeviceWindowInteraction.setFocusForDevice. The revert-to value is checked first, then the focus
 * window wrapper is built, then the time stamp and the device are checked. Any argument that fails
 * its check stops the request before the focus call is reached.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowFocus;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceFocusRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.structures.DeviceWindowInteraction;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class XInputSetDeviceFocusRequest extends ExtensionRequest<XInputOpCode, RawXInputSetDeviceFocusRequest> {

    public XInputSetDeviceFocusRequest(Client client, @NotNull RawXInputSetDeviceFocusRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        final Globals globals = client.getXserver().getGlobals();

        // verifyEnum turns the raw revert-to number into an InputFocusRevertTo; the label
        // "revert-to" names the field in the error it raises.
        final InputFocusRevertTo eRevertTo = Request.verifyEnum(InputFocusRevertTo.class, raw.revertTo, "revert-to");
        final WINDOWEnum<RawWindowFocus> focusWindow = new WINDOWEnum<>(this, raw.win, RawWindowFocus.class);

        // The current server time is read here and passed alongside the client's validated stamp,
        // so setFocusForDevice receives both.
        final TimeStamp currentTime = globals.getCurrentTime();
        final TimeStamp stamp = new TIMESTAMP(this, raw.time).validate();
        final DeviceInt device = InputInfo.verifyDevice(client, raw.id);

        // All the checks above have passed by this point, and the focus change itself is left
        // entirely to DeviceWindowInteraction.
        DeviceWindowInteraction.setFocusForDevice(device, focusWindow, eRevertTo, currentTime, stamp);
    }


}
