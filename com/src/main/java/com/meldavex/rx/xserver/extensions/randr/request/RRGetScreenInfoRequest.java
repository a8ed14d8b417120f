package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawREFRESH_RATES;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSCREEN_SIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSIZE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RotationType;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenInfoRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * Answers the RandR 1.0 style screen info query. It lists a single size equal to the screen's
 * current size and a single rate of 60.
 */
public class RRGetScreenInfoRequest extends RRExtensionRequest<RawRRGetScreenInfoRequest> {

    public RRGetScreenInfoRequest(Client client, @NotNull RawRRGetScreenInfoRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // An invalid window throws here, before any reply is built.
        Window vWindow = new WINDOW(this, raw.window).validate();

        // The reply uses the current server time and a config timestamp of 0, not the extension's
        // config timestamp.
        final IScreen theScreen = vWindow.getScreen();

        int sizeID = 0; //Our "modes" only have a single size for each screen, so this is always index 0.
        int numScreenSizes = 1; //Only 1 size always
        // Must equal the total number of 16-bit values in the refresh-rate list below, which is
        // that list's count field plus its one rate.
        int numRates = 2;   //1 entry, plus a 0 terminator

        //TODO - at the moment this is locking down the screen resolution. Maybe pull out a RandRScreendata object to reflect the current state?
        //And/or use the timestamp the RandRExtension object hold as the timestamp?
        RawRRGetScreenInfoReply reply = new RawRRGetScreenInfoReply(client.getClientIndex(), client.getSequence(),
                0, //Setup successful. TODO - Is this really always the case?
                new RawWINDOW(vWindow.getRootWindow().getXID().value()),
                new RawTIMESTAMP(vWindow.getServer().getGlobals().getCurrentTime().getTimestamp()),
                new RawTIMESTAMP(0),
                numScreenSizes,
                new RawSIZE_ID(0),
                new RawROTATION(RotationType.Rotate_0.ordinal()),
                0,
                numRates,

                //Size "list"
                new RawSCREEN_SIZE[]{new RawSCREEN_SIZE(theScreen.getWidth(), theScreen.getHeight(), theScreen.getMmWidth(), theScreen.getMmHeight())},

                //refresh rate "list"
                new RawREFRESH_RATES[]{new RawREFRESH_RATES(1, new short[]{60})},

                //Pad
                new int[0]);


        client.writeReply(reply, OpCode.RANDR);
    }
}
