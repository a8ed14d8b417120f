/*
 * Replaces the destination region with the bounding box of the source region, for XFixes 2.0
 * clients.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesRegionExtentsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesRegionExtentsRequest extends XFixesExtensionRequest<RawXFixesRegionExtentsRequest> {

	@NotNull protected final REGION sourceID;
	@NotNull protected final REGION destID;
	
	public XFixesRegionExtentsRequest(Client client, @NotNull RawXFixesRegionExtentsRequest rawRequest) {
		super(client, rawRequest);
	
		sourceID = new REGION(this, rawRequest.source);
		destID = new REGION(this, rawRequest.destination);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateNegotiatedVersion(2,0);
		
		Region source = sourceID.validate();
		
		RegionWriter dest = destID.validate();
		
		// The extents become one rectangle. For example, a source made of 0,0 to 2,2 and 5,5 to
		// 8,8 gives a destination of 0,0 to 8,8.
		dest.reset(source.getExtents());
	}
}
