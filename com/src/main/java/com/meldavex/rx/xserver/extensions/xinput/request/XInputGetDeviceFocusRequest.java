package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceFocusReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceFocusRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the focus reply directly from the device's FocusClass.
 */
public class XInputGetDeviceFocusRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceFocusRequest> {
    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceFocusRequest(Client client, @NotNull RawXInputGetDeviceFocusRequest rr) {
        super(client, rr);
    }

    /**
     * Run the logic for GetDeviceFocus and produce either a Reply or Error.
     * Once a response is ready, it should be forwarded to the client's connector to be sent.
     *
     * @throws ErrorException GetDeviceFocus
     */
    @Override
    public void runRequest() throws ErrorException {
        // An invalid device fails here, before any focus state is read.
        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        FocusClass focus = dev.getFocus();

        // The focus window and the revert mode are sent as ordinals, so their enum order must
        // match the wire values the client expects.
        RawXInputGetDeviceFocusReply reply = new RawXInputGetDeviceFocusReply(client.getClientIndex(),
                sequenceNumber,
                new RawWINDOW(focus.getFocusSpec().getOrdinal()),
                new RawTIMESTAMP(focus.getTime().getTimestamp()),
                focus.getRevert().ordinal());

        sendReply(reply);
    }
}
