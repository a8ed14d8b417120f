/*
 * Handles the XFixes CreateRegionFromBitmap request after checking the negotiated version against
 * 2.0. A new region id is checked and the pixmap id is resolved. A pixmap of depth 1 is turned
 * into a region writer, which XFixesCreateRegionRequest.createRegionResource registers under the
 * new id, and any other depth is refused with BadMatch.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromBitmapRequest;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

public class XFixesCreateRegionFromBitmapRequest extends XFixesExtensionRequest<RawXFixesCreateRegionFromBitmapRequest> {
    @NotNull
    protected final REGION regionID;
    @NotNull
    protected final PIXMAP pixmapID;

    // ----------------------------------------------------------------------------
    public XFixesCreateRegionFromBitmapRequest(Client client, RawXFixesCreateRegionFromBitmapRequest rawRequest) {
        super(client, rawRequest);

        regionID = new REGION(this, raw.region);
        pixmapID = new PIXMAP(this, raw.bitmap);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(2, 0);

        final RegionID vRegionID = regionID.validateNewID();
        final Pixmap pPixmap = pixmapID.validate();
        // Only depth 1 passes; a depth 8 pixmap, for example, fails here before any region is
        // made.
        if (pPixmap.getDepth() != 1) {
            throw new ErrorException("Pixmap depth must be 1", ErrorCode.BadMatch);
        }

        // Because it comes after the depth check, this cast is reached only for depth 1 pixmaps.
        final RegionWriter pRegion = RegionFactory.getInstance().createRegionWriter(((Pixmap1) pPixmap.getDDXDrawable()).asRegion());
        XFixesCreateRegionRequest.createRegionResource(client, vRegionID, pRegion);
    }
}
