/*
 * Sets the destination region to the intersection of two source regions, for XFixes 2.0 clients.
 * Each of the three IDs is wrapped in a REGION editor when the request is built and resolved when
 * it runs.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesIntersectRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesIntersectRegionRequest extends XFixesExtensionRequest<RawXFixesIntersectRegionRequest> {

	@NotNull protected final REGION source1ID;
	@NotNull protected final REGION source2ID;
	@NotNull protected final REGION destID;
	
	public XFixesIntersectRegionRequest(Client client, @NotNull RawXFixesIntersectRegionRequest rawRequest) {
		super(client, rawRequest);
	
		source1ID = new REGION(this, rawRequest.source1);
		source2ID = new REGION(this, rawRequest.source2);
		destID = new REGION(this, rawRequest.destination);
	}

	@Override
	public void runRequest() throws ErrorException {
	
		validateNegotiatedVersion(2,0);
		
		// Both sources are resolved before the destination, so an invalid ID raises its error
		// before the destination is changed.
		Region source1 = source1ID.validate();
		Region source2 = source2ID.validate();

		// The destination is resolved as a RegionWriter because it is overwritten, while the
		// sources are only read.
		RegionWriter dest = destID.validate();
		
		dest.intersect(source1, source2);
	}

}
