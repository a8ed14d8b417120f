/*
 * Answers an XKB GetControls request from the core keyboard's feedback control. It reads whether
 * auto-repeat is on and the per-key repeat bits, turns them into the enabled-controls mask and the
 * fixed-size per-key array, and fills every other field with a constant.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetControlsReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetControlsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbControls;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reports the keyboard controls the server keeps: auto-repeat on or off with the per-key repeat
 * bits, and the audible bell. Keys repeat on the displaying host, so the repeat timing reported is
 * XKB's default; the server models none of the AccessX, mouse-keys or modifier controls
 * (SetControls applies none), so their fields are 0. The keymap has one group.
 */
public class XkbGetControlsRequest extends XkbExtensionRequest<RawXkbGetControlsRequest> {
    /**
     * XKB's default delay before a held key repeats, and between repeats, in milliseconds.
     */
    private static final int DEFAULT_REPEAT_DELAY = 660;
    private static final int DEFAULT_REPEAT_INTERVAL = 40;

    public XkbGetControlsRequest(final Client client, @NotNull final RawXkbGetControlsRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        final byte deviceID = getDeviceID(raw.deviceSpec);
        // The controls always come from the server's one keyboard feedback, whichever device was
        // named; the cast relies on that feedback's control being a KeybdCtrl.
        final KeybdCtrl ctrl = (KeybdCtrl) client.getXserver().getGlobals().getInputInfo().getKeyboard().getKbdFeed().getCtrl();

        // Each control's bit is its ordinal in XkbControls, so that enum's order must match the
        // protocol's bit order. AudibleBell is always reported enabled.
        int enabledControls = 1 << XkbControls.AudibleBell.ordinal();
        if (ctrl.isAutoRepeat()) {
            enabledControls |= 1 << XkbControls.RepeatKeys.ordinal();
        }
        // Arrays.copyOf pads with zero bytes or truncates, so the array is exactly the size the
        // reply encodes, whatever the length of the control's own array.
        final byte[] perKeyRepeat = Arrays.copyOf(ctrl.getAutoRepeats(), RawXkbGetControlsReply.XkbPerKeyBitArraySize);

        sendReply(new RawXkbGetControlsReply(getClientIndex(), getSequenceNumber(), deviceID,
                0, 1, 0, 0, 0, 0, 0, 0, 0,
                DEFAULT_REPEAT_DELAY, DEFAULT_REPEAT_INTERVAL, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, enabledControls, perKeyRepeat));
    }
}
