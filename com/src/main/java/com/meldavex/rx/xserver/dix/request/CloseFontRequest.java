package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.session.SessionFontCache;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.RemoveFontResourceRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawCloseFontRequest;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * The CloseFont request deletes the association between the resource ID and the font. The font is removed
 * from the session font cache and closed in the font path manager.
 */
public class CloseFontRequest extends SessionRequest<RawCloseFontRequest> {
    public CloseFontRequest(final SessionClient client, @NotNull final RawCloseFontRequest raw) {
        super(client, raw);
    }

    @Override
    protected void runRequest() throws ErrorException {
        // The same font ID is used for both the session cache and the font path manager below.
        FontID fontID = new FontID(raw.fid.xid);

        // The removal is forwarded first, tagged with the client index and sequence number of the
        // original request.
        client.sendRequest(RemoveFontResourceRequestEnvelope.create(raw.clientIndex, raw.sequenceNumber, raw.fid));

        SessionFontCache sessionFontCache = client.getSessionFontCache();

        // A font missing from the cache is skipped here, but closeFont below is called in every
        // case.
        if (sessionFontCache.isFont(fontID))
            sessionFontCache.removeFont(fontID);

        client.getFontPathManager().closeFont(fontID);
    }
}
