/*
 * Answers a modifier-mapping query by copying the keyboard's modifier key map into a byte array,
 * with each empty slot sent as keycode 0. The reply also carries the number of keycodes per
 * modifier.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetModifierMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetModifierMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetModifierMappingRequest extends Request<RawGetModifierMappingRequest> {

    public GetModifierMappingRequest(Client client,RawGetModifierMappingRequest r) {
        super(client,r);
    }

    @Override
    public void runRequest() throws ErrorException {
        IRawReply reply = construct(this);
        sendReply(reply);
    }

    public @NotNull
    static RawGetModifierMappingReply construct(@NotNull Request request) {
        KeyClass kc = request.getClient().getXserver().getGlobals().getInputInfo().getKeyboard().getKey();
        int keycodesPerModifier = kc.getMaxKeysPerModifier();
        KeyCode[] modKeyMap = kc.getModifierKeyMap();
        int mkIndex = 0;
        // Shifting left by 3 multiplies by 8, one row per X modifier. With 2 keycodes per modifier
        // the array holds 16 bytes.
        byte[] modKeyMapArray = new byte[keycodesPerModifier << 3];
        // Keys are copied in map order. Slots past the map's length stay 0, and the map must not
        // hold more entries than the array.
        for (KeyCode key : modKeyMap) {
            modKeyMapArray[mkIndex++] = (byte) (key == null ? 0 : key.getValue());
        }
        return new RawGetModifierMappingReply(request.getClientIndex(), request.getSequenceNumber(),
                                              keycodesPerModifier, modKeyMapArray);
    }


}
