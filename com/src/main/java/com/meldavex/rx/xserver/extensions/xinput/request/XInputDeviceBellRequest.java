package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputDeviceBellRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Checks a DeviceBell request in a fixed order: device, then percentage, then feedback class.
 */
public class XInputDeviceBellRequest extends ExtensionRequest<XInputOpCode, RawXInputDeviceBellRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client  the client sending the request.
     * @param rr      the raw request sent by the client.
     */
    public XInputDeviceBellRequest(Client client, @NotNull RawXInputDeviceBellRequest rr) {
        super(client, rr);
    }

    /**
     * Run the logic for DeviceBell; invalid arguments produce an Error.
     *
     * @throws ErrorException if the device, percentage or feedback class is invalid.
     */
    @Override
    public void runRequest() throws ErrorException {
        // The device is checked first, so an unknown device reports its error even when the
        // percentage is also out of range.
        InputInfo.verifyDevice(client, raw.id);

        // The percentage is signed: -100 through 100 inclusive pass, while 101 or -101 gives
        // BadValue.
        if (raw.percent < -100 || raw.percent > 100) {
            throw new ErrorException("Invalid percentage", ErrorCode.BadValue, raw.percent);
        }

        // The wire value is compared with enum ordinals, so reordering FeedbackStructureType
        // changes which feedback classes are accepted.
        if (raw.feedbackClass != FeedbackStructureType.Keyboard.ordinal() && raw.feedbackClass != FeedbackStructureType.Bell.ordinal()) {
            throw new ErrorException("Unknown device class", ErrorCode.XI_BadDevice, raw.feedbackClass);
        }
    }
}
