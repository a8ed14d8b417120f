/*
 * Applies new screen-saver settings. Timeout and interval must each be -1 or greater, and the
 * blanking and exposure bytes are checked against their enums. All checks run before the first
 * setter, so one bad field leaves the ScreenSaver unchanged. No reply is sent.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawSetScreenSaverRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ScreenSaver;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverBlankingState;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverExposureState;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class SetScreenSaverRequest extends Request<RawSetScreenSaverRequest> {
    public SetScreenSaverRequest(Client client, @NotNull RawSetScreenSaverRequest raw) {
        super(client, raw);
        // raw is NotNull
    }

    @Override
    public void runRequest() throws ErrorException {
        // -1 is accepted and passed as is to the setter; -2 or lower is BadValue.
        if (raw.timeout < -1) throw new ErrorException("Invalid timeout", ErrorCode.BadValue, raw.timeout);
        if (raw.interval < -1) throw new ErrorException("Invalid interval", ErrorCode.BadValue, raw.interval);

        ScreenSaverBlankingState preferBlanking =
                verifyEnum(ScreenSaverBlankingState.class, raw.blanking, "Invalid prefer-blanking value");

        ScreenSaverExposureState allowExposures =
                verifyEnum(ScreenSaverExposureState.class, raw.exposures, "Invalid allow-exposures value");

        // Reached only after both enum checks succeed.
        ScreenSaver ss = client.getXserver().getScreenSaver();
        ss.setScreenSaverBlanking(preferBlanking);
        ss.setScreenSaverExposures(allowExposures);
        ss.setScreenSaverTime(raw.timeout);
        ss.setScreenSaverInterval(raw.interval);
    }
}
