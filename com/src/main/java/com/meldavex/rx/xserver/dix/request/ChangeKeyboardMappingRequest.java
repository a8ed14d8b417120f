/*
 * Replaces the keysyms for a contiguous range of keycodes and tells every client that the keyboard
 * mapping changed. runRequest checks the first keycode, derives the last keycode from the count,
 * and validates the keysym list. Only then does it check that the server permits keyboard
 * remapping. It updates the keymap and sends a MappingNotify event covering the first keycode and
 * the count.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawChangeKeyboardMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;
import com.meldavex.rx.xserver.dix.structures.MappingType;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.MappingNotifyEvent;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofKEYSYM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

public class ChangeKeyboardMappingRequest extends Request<RawChangeKeyboardMappingRequest> {
    private final int keycodeCount;
    @NotNull
    private final KEYCODE firstKeyCode;
    @NotNull
    private final LISTofKEYSYM listOfKeysyms;


    public ChangeKeyboardMappingRequest(Client client, @NotNull RawChangeKeyboardMappingRequest r) {
        super(client, r);
        // The count is treated as unsigned, so a raw byte of -1 becomes 255.
        keycodeCount = r.keycodeCount & Mask.BYTE_MASK;
        firstKeyCode = new KEYCODE(this, r.firstKeyCode, Optional.NOTOPTIONAL);
        listOfKeysyms = new LISTofKEYSYM(this, r.symbols);
    }

    @Override
    public void runRequest() throws ErrorException {
        KeyCode firstKey = firstKeyCode.validate();
        KeyCode lastKey;
        try {
            // The last key is first + count - 1; for example, first 8 with count 3 gives 10. A
            // result outside the KeyCode range makes the constructor throw IllegalStateException,
            // which is reported as BadValue with the count.
            lastKey = new KeyCode(firstKey.getValue() + keycodeCount - 1);
        } catch (IllegalStateException e) {
            throw new ErrorException("Key count results in a last key that exceeds the KeyCode range for this server", ErrorCode.BadValue, keycodeCount);
        }
        KeySym[] keySyms = listOfKeysyms.validate();
        // Malformed requests report their own errors before the permission check can reject them.
        if (!client.getXserver().getSettings().isPermitKeyboardRemapping()) {
            throw new ErrorException("clients not permitted to change keyboard map", ErrorCode.BadValue, 0);
        }
        KeyClass keyClass = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey();
        keyClass.getKeymap().updateKeysyms(new KeySyms(firstKey, lastKey, raw.keysymsPerKeycode, keySyms));
        // The event is sent only after the keymap update has succeeded.
        MappingNotifyEvent event = new MappingNotifyEvent(MappingType.Keyboard, firstKey.getValue(), keycodeCount);
        event.sendToAllClients(getClient().getXserver());

    }
}
