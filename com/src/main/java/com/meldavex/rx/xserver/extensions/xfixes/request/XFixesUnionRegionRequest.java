/*
 * Runs the XFixes request that stores the union of two regions in a third. The constructor wraps
 * the three raw region IDs from the wire request, and runRequest checks the negotiated version,
 * resolves each ID, then writes the union into the destination.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesUnionRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesUnionRegionRequest extends XFixesExtensionRequest<RawXFixesUnionRegionRequest> {
    @NotNull
    protected final REGION source1ID;
    @NotNull
    protected final REGION source2ID;
    @NotNull
    protected final REGION destID;

    public XFixesUnionRegionRequest(Client client, @NotNull RawXFixesUnionRegionRequest rawRequest) {
        super(client, rawRequest);

        source1ID = new REGION(this, raw.source1);
        source2ID = new REGION(this, raw.source2);
        destID = new REGION(this, raw.destination);
    }

    public void runRequest() throws ErrorException {
        // Runs before any region lookup, so a version failure is reported ahead of a bad region
        // ID; if any step throws, the union is never written.
        validateNegotiatedVersion(2, 0);

        Region source1 = source1ID.validate();
        Region source2 = source2ID.validate();
        RegionWriter dest = destID.validate();

        dest.union(source1, source2);
    }
}
