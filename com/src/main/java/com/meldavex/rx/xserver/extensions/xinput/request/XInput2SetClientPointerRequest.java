/*
 * Validates an XInput2 set-client-pointer request. The window is checked first and may be None,
 * then the device is resolved by its XI2 ID. A device that exists but is not a pointer is rejected
 * with XI_BadDevice carrying the requested device ID.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SetClientPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class XInput2SetClientPointerRequest extends GetPropertyExtensionRequest<XInputOpCode, RawXInput2SetClientPointerRequest> {


    /**
     * Built in the constructor with RawWindowNone, so the window field may hold None as well as a
     * real window.
     */
    private final WINDOWEnum<RawWindowNone> winID;

    public XInput2SetClientPointerRequest(Client client, @NotNull RawXInput2SetClientPointerRequest rr) {
        super(client, rr);
        winID = new WINDOWEnum<>(this, rr.window, RawWindowNone.class);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The window is validated before the device lookup, so a bad window is reported ahead of
        // any device error.
        winID.validate();
        DeviceInt deviceInt = InputInfo.verifyXIv2Device(client, raw.deviceID);
        // verifyXIv2Device resolves the ID to a device, and only a device whose use is a pointer
        // gets past this check.
        if (!deviceInt.getUse().isPointer()) {
            throw new ErrorException("Bad device", ErrorCode.XI_BadDevice, raw.deviceID);
        }
    }
}
