/*
 * Handles the XInput query for the extension events selected on a window. The constructor wraps
 * the window id from the raw request once, and runRequest validates it first, so a bad window id
 * fails at validation before anything else.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetSelectedExtensionEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInputGetSelectedExtensionEventsRequest extends ExtensionRequest<XInputOpCode, RawXInputGetSelectedExtensionEventsRequest> {

    @NotNull
    private final WINDOW wid;

    public XInputGetSelectedExtensionEventsRequest(Client client, @NotNull RawXInputGetSelectedExtensionEventsRequest rr) {
        super(client, rr);
        this.wid = new WINDOW(this, rr.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        wid.validate();

        throw new ErrorException("This request is not yet implemented", ErrorCode.BadImplementation);
    }

}
