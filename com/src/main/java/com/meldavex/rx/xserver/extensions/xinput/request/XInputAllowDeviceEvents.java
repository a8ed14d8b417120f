/*
 * Processes an AllowDeviceEvents request, which releases or adjusts event freezing on a device.
 * The device is resolved by its ID, and the mode value is checked against the DeviceMode
 * enumeration. A recognised mode picks a target DeviceState, and allowSome applies it for this
 * client at the validated request time. An unrecognised mode raises BadValue.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputAllowDeviceEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.DeviceState;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class XInputAllowDeviceEvents extends ExtensionRequest<XInputOpCode, RawXInputAllowDeviceEventsRequest> {
    public XInputAllowDeviceEvents(Client client, @NotNull RawXInputAllowDeviceEventsRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();
        // verifyDevice is used rather than the XI2 variant, so the ID is resolved under the older
        // XInput device rules.
        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        // verifyEnum yields null for an unrecognised mode value, and that case falls through to
        // the BadValue below.
        DeviceMode mode = Enumerations.verifyEnum(DeviceMode.class, raw.mode.mode);
        if (mode != null) {
            // The time is validated only after the mode is known to be valid, so a bad mode is
            // reported first.
            TIMESTAMP timestamp = new TIMESTAMP(this, raw.time);
            TimeStamp time = timestamp.validate();
            // Each mode maps to a target state for allowSome. ReplayThisDevice maps to NotGrabbed,
            // SyncAll freezes both with FreezeBothNextEvent, and AsyncAll thaws both with ThawedBoth.
            switch (mode) {
                // AsyncOtherDevices thaws the other devices through ThawOthers, and
                // AsyncThisDevice thaws only this device through Thawed.
                case AsyncOtherDevices:
                    info.allowSome(client, time, dev, DeviceState.ThawOthers);
                    break;
                case AsyncThisDevice:
                    info.allowSome(client, time, dev, DeviceState.Thawed);
                    break;
                case SyncThisDevice:
                    info.allowSome(client, time, dev, DeviceState.FreezeNextEvent);
                    break;
                case ReplayThisDevice:
                    info.allowSome(client, time, dev, DeviceState.NotGrabbed);
                    break;
                case SyncAll:
                    info.allowSome(client, time, dev, DeviceState.FreezeBothNextEvent);
                    break;
                case AsyncAll:
                    info.allowSome(client, time, dev, DeviceState.ThawedBoth);
                    break;
                default:
                    break;
            }
        } else {
            // The error value is the raw mode number as received, because no enum constant matched
            // it.
            throw new ErrorException("unknown device mode", ErrorCode.BadValue, raw.mode.mode);
        }
    }
}
