/*
 * Answers an XKB GetNames request from fixed keyboard facts rather than device state: keycodes 8
 * to 255, a geometry atom for a fixed name, groups 1 and 2, and no indicators. The request's
 * 'which' mask only sets one flag, true when key names or key aliases are asked for. deviceSpec
 * only yields the device ID. XkbGetKbdByNameRequest.constructNamesMap then builds the reply, which
 * is sent as is.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetNamesReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetNamesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGroup;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.NotNull;

public class XkbGetNamesRequest extends XkbExtensionRequest<RawXkbGetNamesRequest> {

   public XkbGetNamesRequest(Client client, @NotNull RawXkbGetNamesRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The version check runs before the device ID or any reply data is computed.
        validateNegotiatedVersion(1, 0);

        byte deviceID = getDeviceID(raw.deviceSpec);
        // Arbitrary values.
        RawKEYCODE minKeyCode = new RawKEYCODE((byte)0x08);
        RawKEYCODE maxKeyCode = new RawKEYCODE((byte)0xFF);
        // The geometry atom is obtained from the server by name, so every reply uses that same
        // string's atom.
        RawATOM geometryName = new RawATOM(getServerAtom("synthetic 105-key"));
        RawSETofGroup groupMask = new RawSETofGroup(Enumerations.mask(new XkbGroup[]{XkbGroup.Group1, XkbGroup.Group2}));
        int indicatorMask = 0;
        // The second-to-last argument tests 'which' for KeyNames or KeyAliases; the last argument
        // is always true.
        RawXkbGetNamesReply reply = XkbGetKbdByNameRequest.constructNamesMap(client,
                                                                             getSequenceNumber(),
                                                                             deviceID,
                                                                             minKeyCode,
                                                                             maxKeyCode,
                                                                             geometryName,
                                                                             groupMask,
                                                                             indicatorMask,
                                                                             raw.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames, XkbNameDetail.KeyAliases}),
                                                                             true /* emulatePreXRK6Response */);
        sendReply(reply);
    }
}
