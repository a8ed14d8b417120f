/*
 * Handles the XFixes change-cursor request after checking the negotiated version against 2.0. Both
 * cursor ids are validated, the destination resource is pointed at the source cursor, and the
 * sprite then refreshes its cursor.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XFixesChangeCursorRequest extends XFixesExtensionRequest<RawXFixesChangeCursorRequest> {

    @NotNull
    private final CURSOR srcEditor;
    @NotNull
    private final CURSOR dstEditor;

    // ----------------------------------------------------------------------------
    public XFixesChangeCursorRequest(Client client, RawXFixesChangeCursorRequest rawRequest) {
        super(client, rawRequest);

        srcEditor = new CURSOR(this, raw.source);
        dstEditor = new CURSOR(this, raw.destination);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void runRequest()
            throws ErrorException {

        validateNegotiatedVersion(2, 0);

        // Both lookups run before the change, so an ErrorException from either one stops the
        // request before any cursor is touched.
        @Nullable CursorResource vSrc = srcEditor.validate();
        @Nullable CursorResource vDst = dstEditor.validate();

        vDst.setCursor(vSrc.getCursor());
        client.getXserver().getSprite().refreshCursor();
    }
}
