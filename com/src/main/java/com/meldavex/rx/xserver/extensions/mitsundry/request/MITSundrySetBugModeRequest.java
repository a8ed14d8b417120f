/*
 * Handles a set-bug-mode request by validating the requested boolean and storing it as the
 * server-wide X11R3 bug permission that get-bug-mode requests report.
 */
package com.meldavex.rx.xserver.extensions.mitsundry.request;

import com.meldavex.rx.xserver.clientconnector.request.mitsundry.RawMITSundrySetBugModeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;

import org.jetbrains.annotations.NotNull;

public class MITSundrySetBugModeRequest extends ExtensionRequest<MITSundryOpCode, RawMITSundrySetBugModeRequest> {
    @NotNull
    private final BOOL mode;

    public MITSundrySetBugModeRequest(Client client, @NotNull RawMITSundrySetBugModeRequest rawRequest) {
        super(client, rawRequest);
        // The raw value is only wrapped here; it is checked later in runRequest.
        this.mode = new BOOL(this, rawRequest.mode);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validation runs before the write, so if it throws, the previous mode stays in place.
        boolean vMode = mode.validate();
        client.getXserver().setPermitX11R3Bugs(vMode);
    }
}
