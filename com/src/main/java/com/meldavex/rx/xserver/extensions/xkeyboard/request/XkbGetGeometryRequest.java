/*
 * Answers an XKB GetGeometry request by building the fixed 105-key geometry for the requesting
 * client and naming it with a server atom. The device named in the request only has to resolve; it
 * does not change the geometry.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetGeometryRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.XkbPc105Geometry;

import org.jetbrains.annotations.NotNull;

/**
 * Answers with the keyboard's geometry, the synthetic 105-key one the server always has.
 */
public class XkbGetGeometryRequest extends XkbExtensionRequest<RawXkbGetGeometryRequest> {

    public XkbGetGeometryRequest(final Client client, @NotNull final RawXkbGetGeometryRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        final byte deviceID = getDeviceID(raw.deviceSpec);
        // The geometry name is the atom for one fixed string, so every device and every call
        // report the same name.
        final RawATOM geometryName = new RawATOM(getServerAtom("synthetic 105-key"));
        // A new XkbPc105Geometry is built for each request and is not kept afterwards.
        sendReply(new RawXkbGetGeometryReply(getClientIndex(), getSequenceNumber(), deviceID,
                new XkbPc105Geometry(client).getGeometry(geometryName)));
    }
}
