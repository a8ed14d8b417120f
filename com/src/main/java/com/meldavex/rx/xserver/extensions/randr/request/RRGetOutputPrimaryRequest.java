/*
 * Answers which output is primary on the screen of a given window. It validates the window, gets
 * that screen's RandR data, and returns the output ID at
 * OriginatingDefaults.getPrimaryDisplayIndex() when the screen has more than one monitor, or index
 * 0 otherwise.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPrimaryReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputPrimaryRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.RandRScreenData;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class RRGetOutputPrimaryRequest extends RRExtensionRequest<RawRRGetOutputPrimaryRequest> {

    public RRGetOutputPrimaryRequest(final Client theClient, @NotNull RawRRGetOutputPrimaryRequest theRawRequest) {
        super(theClient, theRawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The screen, and with it the RandR data, is reached only through the validated window.
        Window vWindow = new WINDOW(this, raw.window).validate();
        final IScreen theScreen = vWindow.getScreen();
        final RandRScreenData theScreenData = getExtension().getScreenData(theScreen.getMyNum());

        // With a single monitor the primary display index is ignored. With several monitors that
        // index must fall within outputIDs.
        final RawRRGetOutputPrimaryReply theReply = new RawRRGetOutputPrimaryReply(
                client.getClientIndex(),
                client.getSequence(),
                new RawOUTPUT(theScreenData.outputIDs[(getExtension().getMonitors(theScreen).length > 1 ? OriginatingDefaults.getPrimaryDisplayIndex() : 0)].value()));

        client.writeReply(theReply, OpCode.RANDR);
    }
}
