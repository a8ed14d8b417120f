/*
 * Builds the RandR screen-resources data (CRTCs, outputs, mode infos and mode-name bytes) for the
 * screen of a given window and sends it as a GetScreenResourcesCurrent reply. The static builder
 * is also used by RRGetScreenResourcesRequest. In multiwindow mode the whole screen is reported as
 * one CRTC, output and mode. In single-window mode there is one of each per monitor. Entry i
 * always pairs crtcIDs[i], outputIDs[i], modeIDs[i] and mode name i with monitor i, and both reply
 * timestamps carry the extension's configuration timestamp.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSETofMODE_FLAGS;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawScreenResourcesReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenResourcesCurrentReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenResourcesCurrentRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.RandRScreenData;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class RRGetScreenResourcesCurrentRequest extends RRExtensionRequest<RawRRGetScreenResourcesCurrentRequest> {

    public RRGetScreenResourcesCurrentRequest(Client client, @NotNull RawRRGetScreenResourcesCurrentRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window vWindow = new WINDOW(this, raw.window).validate();
        final IScreen theScreen = vWindow.getScreen();

        RawScreenResourcesReply screenResourcesReplyData = buildScreenResourcesReplyData(this, theScreen);
        RawRRGetScreenResourcesCurrentReply reply = new RawRRGetScreenResourcesCurrentReply(client.getClientIndex(), client.getSequence(), screenResourcesReplyData);

        client.writeReply(reply, OpCode.RANDR);
    }

    /**
     * Static, so any RandR request can reuse it. The request argument supplies the client settings
     * and the extension.
     */
    public static RawScreenResourcesReply buildScreenResourcesReplyData(final RRExtensionRequest request, final IScreen theScreen) {
        final boolean isMultiwindowMode = !request.getClient().getXserver().getSettings().isSingleWindowMode();

        RandRScreenData randRScreenData = request.getExtension().getScreenData(theScreen.getMyNum());
        Rectangle[] monitors = request.getExtension().getMonitors(randRScreenData.screen);


        // The arrays are sized before the monitor list is replaced, so in multiwindow mode they
        // hold exactly one entry however many monitors exist.
        RawCRTC[] crtcs = new RawCRTC[isMultiwindowMode ? 1 : monitors.length];
        RawOUTPUT[] outputs = new RawOUTPUT[crtcs.length];
        RawMODE_INFO[] modes = new RawMODE_INFO[crtcs.length];

        // Replacing the list with one screen-sized rectangle keeps monitors[0] valid for the
        // single loop pass.
        if (isMultiwindowMode) { //Treat the whole screen as a single monitor
            monitors = new Rectangle[1];
            monitors[0] = new Rectangle(0, 0, randRScreenData.screen.getWidth(), randRScreenData.screen.getHeight());
        }

        // Each mode size is clamped to the screen. For example, a 2560x1440 monitor on a 1920x1080
        // screen gives a 1920x1080 mode. The clamped width and height are each passed twice, every
        // other numeric field and the flags are zero, and the name length comes from that index's
        // encoded mode name.
        for (int i = 0; i < crtcs.length; i++) {
            crtcs[i] = new RawCRTC(randRScreenData.crtcIDs[i].value());
            outputs[i] = new RawOUTPUT(randRScreenData.outputIDs[i].value());

            modes[i] = new RawMODE_INFO(
                    new RawMODE(randRScreenData.modeIDs[i].value()),
                    Math.min(randRScreenData.screen.getWidth(), monitors[i].width),
                    Math.min(randRScreenData.screen.getHeight(), monitors[i].height),
                    0,
                    0,
                    0,
                    Math.min(randRScreenData.screen.getWidth(), monitors[i].width),
                    0,
                    0,
                    0,
                    Math.min(randRScreenData.screen.getHeight(), monitors[i].height),
                    randRScreenData.getEncodedModeName(i).length,
                    new RawSETofMODE_FLAGS(0));
        }

        // The same configuration timestamp fills both timestamp fields of the reply data.
        int timestamp = request.getExtension().getConfigTimestamp();
        // The concatenated mode-name bytes are sent once, and their total length is passed as the
        // names-length field.
        byte[] encodedModeNames = randRScreenData.getEncodedModeNames();
        RawScreenResourcesReply replyData = new RawScreenResourcesReply(new RawTIMESTAMP(timestamp),
                new RawTIMESTAMP(timestamp),
                crtcs.length,
                outputs.length,
                modes.length,
                encodedModeNames.length,
                crtcs,
                outputs,
                modes,
                encodedModeNames
        );

        return replyData;
    }
}
