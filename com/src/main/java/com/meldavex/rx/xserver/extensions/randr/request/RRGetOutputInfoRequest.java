/*
 * Answers a RandR output-info query for one output by finding that output's index in its screen's
 * RandR data, working out a physical size, and writing a reply built from the CRTC, mode and
 * encoded name at that index. The found index selects entries from the parallel arrays outputIDs,
 * crtcIDs and modeIDs, and from the monitor list, so these must line up index by index. In
 * single-window mode the screen's millimetre size is scaled down to the share of the screen the
 * matching monitor covers. In multiwindow mode the whole screen's physical size is reported
 * unchanged.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RRConnection;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputInfoRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.RandRScreenData;
import com.meldavex.rx.xserver.extensions.render.structures.Subpixel;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class RRGetOutputInfoRequest extends RRExtensionRequest<RawRRGetOutputInfoRequest> {

    public RRGetOutputInfoRequest(Client client, @NotNull RawRRGetOutputInfoRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Finds the screen that owns the requested output ID; that screen's arrays are searched
        // for the same ID below.
        RandRScreenData screenData = getExtension().getScreenDataByOutputID(raw.output.xid);
        boolean isMultiwindowMode = !client.getXserver().getSettings().isSingleWindowMode();
        // If no entry matches, the index stays 0 and the first output's data is reported. The loop
        // is bounded by outputNames.length but reads outputIDs, so outputIDs must have at least as
        // many entries as outputNames.
        int outputIndex = 0;
        for (int i = 0; i < screenData.outputNames.length; i++) {
            if (screenData.outputIDs[i].value() == raw.output.xid) {
                outputIndex = i;
                break;
            }
        }

        int mmWidth = screenData.screen.getMmWidth();
        int mmHeight = screenData.screen.getMmHeight();

        if (!isMultiwindowMode) { //Set a physical width and height matching the *virtual* screen dimensions
            // The monitor list is indexed by the output index, so each output index must have a
            // monitor entry.
            Rectangle monitor = getExtension().getMonitors(screenData.screen)[outputIndex];

            // Each axis only shrinks. For example, a 3840 px, 600 mm wide screen with a 1920 px
            // monitor gives a ratio of 0.5 and an mmWidth of 300. A monitor as wide as the screen
            // keeps the full width, and the int cast truncates any fraction.
            if (screenData.screen.getWidth() > monitor.width) {
                double ratio = (double) monitor.width / screenData.screen.getWidth();
                mmWidth = (int) (ratio * screenData.screen.getMmWidth());
            }
            if (screenData.screen.getHeight() > monitor.height) {
                double ratio = (double) monitor.height / screenData.screen.getHeight();
                mmHeight = (int) (ratio * screenData.screen.getMmHeight());
            }

        }

        // The timestamp comes from the extension's shared configuration state, so it matches the
        // one reported by the other RandR replies.
        int timestamp = getExtension().getConfigTimestamp();
        byte[] encodedOutputName = screenData.getEncodedOutputName(outputIndex);

        // The output's own CRTC and mode are listed as its only possible CRTC and mode, and the
        // name length passed is the byte length of the same encoded name that ends the reply.
        RawRRGetOutputInfoReply reply = new RawRRGetOutputInfoReply(client.getClientIndex(), client.getSequence(),
                ConfigStatusType.Success.ordinal(),
                new RawTIMESTAMP(timestamp),
                new RawCRTC(screenData.crtcIDs[outputIndex].value()),
                mmWidth,
                mmHeight,
                RRConnection.Connected.ordinal(),
                Subpixel.Unknown.ordinal(),
                1,
                1,
                1,
                0,
                encodedOutputName.length,
                new RawCRTC[] { new RawCRTC(screenData.crtcIDs[outputIndex].value()) }, //possible crtcs
                new RawMODE[] { new RawMODE(screenData.modeIDs[outputIndex].value())}, //possible modes
                RawOUTPUT.EMPTY_ARRAY,  //possible outputs for a clone; clones are not supported
                encodedOutputName);
        client.writeReply(reply, OpCode.RANDR);
    }
}
