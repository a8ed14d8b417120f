/*
 * Turns an Xtest fake button request into a pseudo button press or release on the root window of
 * the sprite's screen. The event runs at once as the server client after the requested delay. The
 * button number must lie between 1 and the pointer's button count.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawButtonPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawButtonReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestFakeInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;

import org.jetbrains.annotations.NotNull;

/**
 * Process an xtest fake button event request
 */
public class XtestFakeButtonRequest extends ExtensionRequest<XTestOpCode, RawXtestFakeInputRequest> {
    public XtestFakeButtonRequest(final Client client, final @NotNull RawXtestFakeInputRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validate();
        final Window root= client.getXserver().getSprite().getScreen().getRootWindow();

        final IPseudoRawInputEvent theEvent;

        // Any type other than ButtonPress produces a release.
        if (raw.fakeEventType.getType()== XtestFakeEventType.ButtonPress) {
            // The button number is narrowed to a short; validate has already limited it to the
            // pointer's range.
            theEvent= new PseudoRawButtonPressEvent((short) raw.subDetail, (byte) 0, new RawWINDOW(root.getIDvalue()), -1163067392);
        }
        else {
            theEvent= new PseudoRawButtonReleaseEvent((short) raw.subDetail, (byte) 0, new RawWINDOW(root.getIDvalue()), -1163067392);        }

        // Events run as the server's own client rather than the requesting one.
        final FakeEventRunner runMe= new FakeEventRunner(theEvent, client.getXserver().getClientManager().getServerClient(), raw.delayTime.value);

        runMe.run();

    }

    private void validate() throws ErrorException {
        // For example, with 5 buttons, 0 and 6 fail with BadValue and 1 through 5 pass.
        if(raw.subDetail < 1 || raw.subDetail > client.getXserver().getGlobals().getInputInfo().getPointer().getButton().getNumButtons()) {
            throw new ErrorException("Invalid physical button code", ErrorCode.BadValue, raw.subDetail);
        }
    }
}
