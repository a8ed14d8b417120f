/*
 * Reports the screen saver's timeout, cycle interval, blanking preference and exposure setting in
 * one reply.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawGetScreenSaverReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetScreenSaverRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ScreenSaver;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetScreenSaverRequest extends Request<RawGetScreenSaverRequest> {
    public GetScreenSaverRequest(Client client,@NotNull RawGetScreenSaverRequest r) {
        super(client,r);
    }

    @Override
    public final void runRequest() throws ErrorException {
        ScreenSaver saver = client.getXserver().getScreenSaver();
        int timeout = saver.getScreenSaverTime();
        int interval = saver.getScreenSaverInterval();
        boolean blanking = saver.prefersBlanking();
        boolean exposures = saver.allowsExposures();
        // The blanking and exposure booleans are sent as 1 for true and 0 for false.
        RawGetScreenSaverReply reply = new RawGetScreenSaverReply(client.getClientIndex(),sequenceNumber,
                                                                  timeout,interval, blanking ? 1 : 0, exposures ? 1 : 0);

        sendReply(reply);
    }

}
