/*
 * Handles the XInput 2 AllowEvents request. It verifies the device, maps the requested mode to a
 * device freeze state, and asks the global input info to release or re-freeze that device's events
 * for the client at the given time. Touch accept and reject modes are refused with BadValue.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2AllowEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.DeviceState;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XIDeviceMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class XInput2AllowEventsRequest extends ExtensionRequest<XInputOpCode, RawXInput2AllowEventsRequest> {
    public XInput2AllowEventsRequest(Client client, @NotNull RawXInput2AllowEventsRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();
        // The device is checked before the mode, so an unknown device is reported ahead of an
        // unknown mode.
        DeviceInt dev = InputInfo.verifyXIv2Device(client, raw.deviceID);
        XIDeviceMode mode = Enumerations.verifyEnum(XIDeviceMode.class, raw.mode);

        if(mode != null) {
            // The timestamp is validated only once the mode is known, so a bad mode is reported
            // ahead of a bad time.
            TIMESTAMP timestamp = new TIMESTAMP(this, raw.time);
            TimeStamp time = timestamp.validate();

            // Each supported mode maps to one DeviceState. The async modes thaw the device, its
            // paired device, or both; the sync modes freeze on the next event; replay sets
            // NotGrabbed.
            switch(mode) {
                case XIAsyncDevice:
                    info.allowSome(client, time, dev, DeviceState.Thawed);
                    break;
                case XISyncDevice:
                    info.allowSome(client, time, dev, DeviceState.FreezeNextEvent);
                    break;
                case XIReplayDevice:
                    info.allowSome(client, time, dev, DeviceState.NotGrabbed);
                    break;
                case XIAsyncPairedDevice:
                    info.allowSome(client, time, dev, DeviceState.ThawOthers);
                    break;
                case XIAsyncPair:
                    info.allowSome(client, time, dev, DeviceState.ThawedBoth);
                    break;
                case XISyncPair:
                    info.allowSome(client, time, dev, DeviceState.FreezeBothNextEvent);
                    break;
                case XIAcceptTouch:
                // The touch modes are recognised but fall through to a BadValue that carries the
                // raw mode.
                case XIRejectTouch:
                    throw new ErrorException("device mode not supported", ErrorCode.BadValue, raw.mode);
            }
        }
        else
            throw new ErrorException("unknown device mode", ErrorCode.BadValue, raw.mode);
    }

}
