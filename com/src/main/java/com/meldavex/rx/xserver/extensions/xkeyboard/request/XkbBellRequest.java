/*
 * Handles XkbBell. It checks the negotiated version, the device and the percentage, returns early
 * when only an event was asked for, and otherwise rings the core keyboard's bell at a volume
 * scaled from the configured one.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbBellRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KbdFeedbackClass;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Rings the keyboard bell at a volume relative to the configured one, as the core Bell request
 * does. A request that asks only for the event rings nothing; this extension tracks no BellNotify
 * selections, so no event is sent.
 */
public class XkbBellRequest extends XkbExtensionRequest<RawXkbBellRequest> {
    private static final int ONEHUNDRED = 100;

    public XkbBellRequest(final Client client, @NotNull final RawXkbBellRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        // Called so that an unknown device specifier fails with BadKeyboard before anything rings.
        getDeviceID(raw.deviceSpec);
        // percent is an INT8 on the wire, held here as its unsigned byte.
        final int percent = (byte) raw.percent;
        if (percent < -ONEHUNDRED || percent > ONEHUNDRED) {
            throw new ErrorException("Invalid volume percentage", ErrorCode.BadValue, percent);
        }
        if (raw.eventOnly != 0) {
            return;
        }

        // The bell rung is always the core keyboard's, whichever device the specifier named.
        final KbdFeedbackClass feedback = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKbdFeed();
        final int configuredVolume = ((KeybdCtrl) feedback.getCtrl()).getBell();
        // With a configured bell of 50, percent 20 gives 50 - 10 + 20 = 60, and percent -20 gives
        // 50 + (-10) = 40. Percent 100 always gives 100, and -100 gives 0.
        final int volume = percent >= 0
                ? configuredVolume - configuredVolume * percent / ONEHUNDRED + percent
                : configuredVolume + configuredVolume * percent / ONEHUNDRED;
        feedback.bellProc(volume, client.getXserver().isHeadless());
    }
}
