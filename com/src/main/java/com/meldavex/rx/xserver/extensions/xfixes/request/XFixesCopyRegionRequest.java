/*
 * Handles the XFixes CopyRegion request after checking the negotiated version against 2.0: it
 * resolves the source and destination region ids and copies the source into the destination
 * writer.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCopyRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesCopyRegionRequest extends XFixesExtensionRequest<RawXFixesCopyRegionRequest> {
    @NotNull
    protected final REGION sourceID;
    @NotNull
    protected final REGION destID;

    // ----------------------------------------------------------------------------
    public XFixesCopyRegionRequest(Client client, RawXFixesCopyRegionRequest rawRequest) {
        super(client, rawRequest);

        // Both use the NOTOPTIONAL constructor, so a raw id of 0 is looked up like any other, and
        // an unknown id throws BadRegion.
        sourceID = new REGION(this, raw.source);
        destID = new REGION(this, raw.destination);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void runRequest()
            throws ErrorException {

        validateNegotiatedVersion(2, 0);

        final Region source = sourceID.validate();
        final RegionWriter dest = destID.validate();
        dest.copy(source);
    }
}
