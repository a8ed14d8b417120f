/*
 * Handles the XFixes change-cursor-by-name request after checking the negotiated version against
 * 2.0. The source cursor id is validated and the name is resolved to an atom. Every cursor
 * resource in the requesting client's resource manager whose cursor carries that name atom is then
 * pointed at the source cursor. The sprite refreshes its cursor only when at least one resource
 * changed, and a name with no atom ends the request without changes.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeCursorByNameRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XFixesChangeCursorByNameRequest extends XFixesExtensionRequest<RawXFixesChangeCursorByNameRequest> {

    @NotNull
    private final CURSOR srcEditor;

    // ----------------------------------------------------------------------------
    public XFixesChangeCursorByNameRequest(Client client, RawXFixesChangeCursorByNameRequest rawRequest) {
        super(client, rawRequest);

        srcEditor = new CURSOR(this, raw.source);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void runRequest()
            throws ErrorException {

        validateNegotiatedVersion(2, 0);


        @Nullable CursorResource vSrc = srcEditor.validate();

        @Nullable Atom dstAtom = client.getXserver().getGlobals().getAtomFactory().getAtomByValue(raw.name);
        // ignore bad atom as this call would be called when some new cursor come
        // to register as valid by any name. Just ignore it in dix

        assert vSrc != null;
        if (dstAtom != null) {
            boolean anyChanged = false;
            ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
            // Only cursor resources found in this client's resource manager are compared, so
            // cursors listed elsewhere keep their cursor.
            List<Resource> xidList = client.getResourceManager().lookupAllByType(rtm.rtCursor);
            for (Resource rs : xidList) {
                CursorResource cs = (CursorResource) rs.getValue();
                // A match swaps the cursor object held by the resource; the resource itself and
                // its id stay the same.
                if (cs.getCursor().getNameAtom() == dstAtom.getKey()) {
                    cs.setCursor(vSrc.getCursor());
                    anyChanged = true;
                }
            }
            // Skipping the refresh when nothing matched avoids redrawing for a name that no cursor
            // uses.
            if (anyChanged) {
                client.getXserver().getSprite().refreshCursor();
            }
        }
    }
}
