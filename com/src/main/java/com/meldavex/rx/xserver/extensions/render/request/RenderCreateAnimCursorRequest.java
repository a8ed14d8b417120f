/*
 * Builds an animated cursor from a list of existing cursors with a delay for each, and registers
 * it under a new cursor id. runRequest checks the negotiated version against 0.8 and the new id,
 * rejects an empty list, then resolves each element's cursor in order. Only single-frame cursors
 * are accepted, so an animation never contains another animation. The frames and delays fill two
 * parallel arrays indexed alike, and these are wrapped in a CursorAnimatorMultiple inside a
 * CursorResource.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawANIMCURSORELT;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateAnimCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorMultiple;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import org.jetbrains.annotations.NotNull;

public class RenderCreateAnimCursorRequest extends RenderExtensionRequest<RawRenderCreateAnimCursorRequest> {
    @NotNull private final CURSOR cid;

    public RenderCreateAnimCursorRequest(final Client client, @NotNull final RawRenderCreateAnimCursorRequest rawRequest) {
        super(client, rawRequest);
        cid = new CURSOR(this, rawRequest.cursor);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 8);
        assertLegalNewResource(cid.getValue());

        // An empty list fails with BadAlloc before any array is sized from it.
        if (raw.cursors.length == 0) {
            throw new ErrorException("The cursor list may not be empty", ErrorCode.BadAlloc);
        }

        // vCursors[i] and vDelays[i] describe the same frame, so both arrays are filled at the
        // same index in one pass.
        final CursorAnimatorSingle[] vCursors = new CursorAnimatorSingle[raw.cursors.length];
        final long[] vDelays = new long[raw.cursors.length];

        for (int i=0; i<raw.cursors.length; i++) {
            final RawANIMCURSORELT elt = raw.cursors[i];
            final CURSOR cursor = new CURSOR(this, elt.cursor);
            final CursorResource resource = cursor.validate();
            assert resource != null;

            final ICursor temp = resource.getCursor();
            // Any cursor that is not a CursorAnimatorSingle, such as one made by an earlier call
            // to this request, fails with BadMatch. The first such element aborts the whole
            // request and no resource is added.
            if (!(temp instanceof CursorAnimatorSingle)) {
                throw new ErrorException("Animated cursors may not be nested", ErrorCode.BadMatch);
            }
            vCursors[i] = (CursorAnimatorSingle) temp;
            vDelays[i] = elt.delay;
        }

        final ICursor cursor = new CursorAnimatorMultiple(vCursors, vDelays);
        final ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // The resource is added only after every element has passed, so a failure partway through
        // leaves no half-built cursor behind.
        client.addResource(new Resource(client, cid.getCursorID(), rtm.rtCursor, new CursorResource(cursor)));
    }
}
