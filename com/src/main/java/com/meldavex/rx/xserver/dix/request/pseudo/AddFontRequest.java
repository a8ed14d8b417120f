/*
 * Stores a font in the server-wide font cache under an index taken from the raw request. The raw
 * request carries either a ready font or a font origin. When the font is null, it is opened from
 * the origin and wrapped with the server's atom factory. The add-font-resource request later reads
 * the cache by the same index to give a client its own copy.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class AddFontRequest extends ExtensionRequest<PseudoRequestsOpCode, RawAddFontRequest> {

    public AddFontRequest(Client client, RawAddFontRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() {
        // The name string is built only when debug logging is on. With no ready font, the origin's
        // XLFD name and file name are logged in its place.
        if (logger.isDebugEnabled()) {
            final StringBuilder fontName = new StringBuilder();
            if (raw.font != null) {
                fontName.append(raw.font.getFontName());
                if (raw.font.getFpeName() != null) {
                    fontName.append(" (").append(raw.font.getFpeName()).append(')');
                }
            } else {
                fontName.append(raw.origin.getXlfdName()).append(", ").append(raw.origin.getFileName());
            }
            logger.debug("Adding font " + raw.fontIndex + " to server cache: " + fontName);
        }

        Font fontToAdd = raw.font;
        final FontOrigin fontOrigin = raw.origin;

        if (fontToAdd == null) {
            fontToAdd = fontOrigin.openFont();
            // A failed open yields null, which becomes an IllegalStateException, so no null entry
            // is ever put in the cache.
            if (fontToAdd == null) {
                throw new IllegalStateException("Failed to generate font " + fontOrigin.getXlfdName() + " from " + fontOrigin.getFileName());
            }

            final IAtomFactory factory = client.getXserver().getGlobals().getAtomFactory();
            // The cached font carries FontID 0. The add-font-resource request copies it under the
            // client's own ID, so this ID is never the one a client uses.
            fontToAdd = new Font(new FontID(0), factory, fontToAdd);
        }

        // The map's put returns the font previously held at that index. A duplicate index
        // therefore overwrites the old entry and is only logged as a warning.
        final Font f = client.getXserver().getGlobals().getFonts().put(raw.fontIndex, fontToAdd);
        logger.debug("Added font to cache: {} -> {}", raw.fontIndex, fontToAdd);
        
        if (f != null) {
            logger.warn("Font " + raw.fontIndex + " replaced in server cache: " + f);
        }
    }
}
