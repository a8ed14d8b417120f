/*
 * Handles XFixes InvertRegion by storing in the destination the part of the request's bounds
 * rectangle that the source region does not cover.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesInvertRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesInvertRegionRequest extends XFixesExtensionRequest<RawXFixesInvertRegionRequest> {

	@NotNull protected final REGION sourceID;
	@NotNull protected final REGION destID;

	public XFixesInvertRegionRequest(Client client, @NotNull RawXFixesInvertRegionRequest rawRequest) {
		super(client, rawRequest);
		
		sourceID = new REGION(this, rawRequest.source);
		destID = new REGION(this, rawRequest.destination);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateNegotiatedVersion(2,0);
		
		Region source = sourceID.validate();
		// Builds a temporary region from the bounds box sent in the request. It is not a client
		// resource.
		Region bounds = RegionFactory.getInstance().createRegion(new Box(raw.bounds));
		
		RegionWriter dest = destID.validate();
		
		// The inverse is bounds minus source. For example, bounds 0,0 to 10,10 with a source
		// covering x 0 to 5 leaves the destination covering x 5 to 10.
		dest.subtract(bounds, source);
	}

}
