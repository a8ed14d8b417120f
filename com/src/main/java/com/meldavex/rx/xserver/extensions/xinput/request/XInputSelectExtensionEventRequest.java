/*
 * Handles the XInput SelectExtensionEvent request by checking only the target window. The WINDOW
 * wrapper is built from the raw id in the constructor and validated when runRequest runs; nothing
 * else is done with the request.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSelectExtensionEventRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInputSelectExtensionEventRequest extends ExtensionRequest<XInputOpCode, RawXInputSelectExtensionEventRequest> {

    @NotNull
    private final WINDOW wid;

    public XInputSelectExtensionEventRequest(Client client, @NotNull RawXInputSelectExtensionEventRequest rr) {
        super(client, rr);
        // Built here from the raw id so that runRequest only has to validate it.
        wid =  new WINDOW(this, rr.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        wid.validate();
    }
}
