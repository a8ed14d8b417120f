/*
 * Validates an XInput request that carries a window ID and a list mode. The window is checked
 * first, then `raw.mode` is converted to a `ListMode`, and either check can end the request with
 * an `ErrorException`.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDeviceDontPropagateListRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.ListMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInputChangeDeviceDontPropagateListRequest extends ExtensionRequest<XInputOpCode, RawXInputChangeDeviceDontPropagateListRequest> {

    @NotNull
    private final WINDOW wid;

    public XInputChangeDeviceDontPropagateListRequest(Client client, @NotNull RawXInputChangeDeviceDontPropagateListRequest rr) {
        super(client, rr);
        this.wid = new WINDOW(this, rr.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The window is checked before the mode, so a request where both the window and the mode
        // are bad fails on the window.
        this.wid.validate();

        ListMode mode = Enumerations.verifyEnum(ListMode.class, raw.mode);
    }
}
