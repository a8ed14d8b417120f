package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceDontPropagateListRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * This request always ends in an error once the window has been checked.
 */
public class XInputGetDeviceDontPropagateListRequest extends ExtensionRequest<XInputOpCode, RawXInputGetDeviceDontPropagateListRequest> {
    @NotNull private final WINDOW wid;

    /**
     * Request specific constructor for XInput Requests.
     *
     * @param client the client sending the request.
     * @param rr     the raw request sent by the client.
     */
    public XInputGetDeviceDontPropagateListRequest(Client client, @NotNull RawXInputGetDeviceDontPropagateListRequest rr) {
        super(client, rr);
        // The window id is wrapped at construction but only checked in runRequest, so a bad id
        // surfaces there and not from the constructor.
        this.wid = new WINDOW(this, rr.wid);
    }

    /**
     * Run the logic for XInputGetDeviceDontPropagateList. Not implemented yet, so it always produces an Error.
     *
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException if an error occurs while running the request.
     */
    @Override
    public void runRequest() throws ErrorException {
        // Validating first makes a bad window error win over BadImplementation.
        wid.validate();
        throw new ErrorException("This request is not yet implemented", ErrorCode.BadImplementation);
    }
}
