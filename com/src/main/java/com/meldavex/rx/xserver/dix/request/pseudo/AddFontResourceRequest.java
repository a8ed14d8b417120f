/*
 * Gives the requesting client its own font resource, copied from the server font cache entry at
 * the raw request's index under the client's chosen font ID. The request reports OPEN_FONT as its
 * client request opcode instead of its pseudo opcode.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontResourceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class AddFontResourceRequest extends ExtensionRequest<PseudoRequestsOpCode, RawAddFontResourceRequest> {

    public AddFontResourceRequest(Client client, RawAddFontResourceRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public @NotNull OpCode getClientRequestOpcode() {
        return OpCode.OPEN_FONT;
    }

    @Override
    public void runRequest() throws ErrorException {
        // The new ID is checked before the cache lookup, so an illegal ID fails even when the
        // index would also be missing.
        assertLegalNewResource(raw.fontID.xid);

        final Font f = client.getXserver().getGlobals().getFonts().get(raw.fontIndex);
        // A missing index is raised as an IllegalStateException, not as an X protocol error.
        if (f == null) {
            throw new IllegalStateException("Font index not found: " + raw.fontIndex);
        }

        // A copy with the client's ID is registered, leaving the cached font and its ID untouched
        // for later requests.
        final Font copyFont = new Font(new FontID(raw.fontID.xid), f);
        client.addFontResource(copyFont);
    }
}
