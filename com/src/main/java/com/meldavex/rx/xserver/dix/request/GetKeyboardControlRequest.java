/*
 * Returns the keyboard's control settings: the control block of the global keyboard's feedback
 * supplies auto-repeat, LED, click and bell values, and the per-key auto-repeat bytes are copied
 * into a fixed-size array for the reply.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardControlReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetKeyboardControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetKeyboardControlRequest extends Request<RawGetKeyboardControlRequest> {
    /**
     * The reply always carries exactly this many auto-repeat bytes, whatever length the control
     * block holds.
     */
    private static final int AUTO_REPEATS_LENGTH = 32;

    public GetKeyboardControlRequest(Client client, @NotNull RawGetKeyboardControlRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Return the keyboard's control settings
        KeyboardDevice keyboard = getClient().getXserver().getGlobals().getInputInfo().getKeyboard();
        KeybdCtrl ctrl = (KeybdCtrl) keyboard.getKbdFeed().getCtrl();

        byte[] autoRepeats = new byte[AUTO_REPEATS_LENGTH];
        // At most AUTO_REPEATS_LENGTH bytes are copied: a shorter source leaves the tail zero and
        // a longer one is cut, e.g. a 20-byte source fills indices 0 to 19 and leaves 20 to 31
        // zero.
        System.arraycopy(ctrl.getAutoRepeats(), 0, autoRepeats, 0,
                                        Math.min(ctrl.getAutoRepeats().length, AUTO_REPEATS_LENGTH));

        final RawGetKeyboardControlReply reply = new RawGetKeyboardControlReply(
                        client.getClientIndex(),
                        this.sequenceNumber,
                        ctrl.isAutoRepeat() ? 1 : 0,
                        ctrl.getLeds(), ctrl.getClick(), ctrl.getBell(), ctrl.getBellPitch(), ctrl.getBellDuration(),
                        autoRepeats);

        sendReply(reply);
    }
}
