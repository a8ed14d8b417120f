/*
 * Replaces the keyboard's modifier mapping. runRequest first checks each non-zero keycode against
 * the keyboard's minimum and maximum keycodes. It then builds the keycode array and answers BUSY
 * if a modifier key is currently down, or if any key named in the new mapping is down. Only on
 * SUCCESS is the mapping installed and a modifier MappingNotify sent to every client. A reply
 * carrying the status is sent in both cases.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawSetModifierMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.RawSetModifierMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.structures.MappingType;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.MappingNotifyEvent;

import org.jetbrains.annotations.NotNull;

public class SetModifierMappingRequest extends Request<RawSetModifierMappingRequest> {

    /**
     * Copied from the raw request at construction and used only when the request lists at least
     * one keycode.
     */
    private final int keycodesPerModifier;

    public SetModifierMappingRequest(Client client, @NotNull RawSetModifierMappingRequest raw) {
        super(client, raw);
        // raw is NotNull
        keycodesPerModifier = raw.keycodesPerModifier;
    }

    @Override
    public void runRequest() throws ErrorException {
        KeyClass keyClass = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey();

        //validate all non-zero keycodes are in range
        int minKey = keyClass.getKeysyms().getMinKeyCode().getValue();
        int maxKey = keyClass.getKeysyms().getMaxKeyCode().getValue();
        for (int i=0; i<raw.getNKeyCodes(); ++i) {
            int value = raw.getKeyCode(i);
            // A zero keycode marks an empty slot, so it is exempt from the range check.
            if (0 == value)
                continue;
            if (value < minKey || value > maxKey)
                    throw new ErrorException("Keycode is out of range", ErrorCode.BadValue, value);
        }

        // With no keycodes the mapping falls back to one keycode per modifier and an array of
        // eight null entries.
        int vKeycodesPerModifier = 1;
        KeyCode[] keyValues = new KeyCode[8];
        if (raw.getNKeyCodes() > 0) {
            vKeycodesPerModifier = keycodesPerModifier;
            keyValues = new KeyCode[raw.getNKeyCodes()];
            for (int i=0; i<raw.getNKeyCodes(); ++i) {
                // Zero entries stay null, which keeps each keycode at its slot position; codes
                // [50, 0] give keyValues[0] = KeyCode(50) and keyValues[1] = null.
                if (0 != raw.getKeyCode(i)) {
                    keyValues[i] = new KeyCode(raw.getKeyCode(i));
                }
            }
        }

        RawSetModifierMappingReply.Status status = RawSetModifierMappingReply.Status.SUCCESS;

        // The busy test runs before any change, so a BUSY reply leaves the existing mapping
        // untouched.
        if (keyClass.areAnyModifierKeysDown()
                || keyClass.areAnyModifierKeysDown(keyValues)) {
            status = RawSetModifierMappingReply.Status.BUSY;
        }

        if (status == RawSetModifierMappingReply.Status.SUCCESS) {
            keyClass.setModifierMapping(vKeycodesPerModifier, keyValues);
            MappingNotifyEvent mapChanged = new MappingNotifyEvent(MappingType.Modifier, 0, 0);
            mapChanged.sendToAllClients(getClient().getXserver());
        }

        // The status byte is the enum ordinal, so the declaration order of Status decides the
        // value sent.
        RawSetModifierMappingReply reply = new RawSetModifierMappingReply(client.getClientIndex(), sequenceNumber, (byte) status.ordinal());
        sendReply(reply);
    }
}
