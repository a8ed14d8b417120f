/*
 * Handles the XInput SendExtensionEvent request by checking its arguments. The device id is
 * verified first and the destination window second, so a request that is bad in both reports the
 * device error. runRequest does nothing beyond these two checks.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSendExtensionEventRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInputSendExtensionEventRequest extends ExtensionRequest<XInputOpCode, RawXInputSendExtensionEventRequest> {

    @NotNull
    private final WINDOW wid;

    public XInputSendExtensionEventRequest(Client client, @NotNull RawXInputSendExtensionEventRequest rr) {
        super(client, rr);
        wid =  new WINDOW(this, rr.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The verified device is not kept; the call is made only so that an unknown device raises
        // its error.
        InputInfo.verifyDevice(client, raw.id);
        wid.validate();
    }
}
