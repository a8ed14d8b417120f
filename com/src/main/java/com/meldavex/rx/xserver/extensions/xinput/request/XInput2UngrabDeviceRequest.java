/*
 * Releases a device grab for an XInput2 client. The request time is validated and the device is
 * resolved by its XI2 ID before any grab state is examined. The grab is deactivated only when the
 * calling client holds it and the request time lies inside the allowed window. In every other case
 * the request finishes without an error.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2UngrabDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class XInput2UngrabDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInput2UngrabDeviceRequest> {
    public XInput2UngrabDeviceRequest(Client client, @NotNull RawXInput2UngrabDeviceRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        TimeStamp stamp = new TIMESTAMP(this, raw.time).validate();
        DeviceInt device = InputInfo.verifyXIv2Device(this.client, raw.deviceID);
        TimeStamp serverTime = client.getXserver().getGlobals().getCurrentTime();
        // A grab held by another client, or no grab at all, is left alone without raising an
        // error.
        if (device.isGrabbedByClient(client)) {
            // The release happens only when the request time does not compare as 1 against the
            // server time and does not compare as -1 against the grab time, that is, not ahead of
            // now and not before the grab began.
            if (stamp.compareRelativeTo(serverTime) != 1
             && stamp.compareRelativeTo(device.getGrabTime()) != -1) {
                device.deactivateGrab();
            }
        }
    }
}
