package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetRegionRequest;

/**
 * The XFixesSetRegionBuilder class implements an XFixesSetRegion request builder.
 */
public class XFixesSetRegionBuilder extends BuilderBase {
    private final RawREGION region;
    /**
     * The array is kept by reference, not copied, so edits to it before send change what is sent.
     */
    private final RawRECTANGLE rects[];

    /**
     * Constructs a XFixesSetRegionBuilder
     *
     * @param regionID region to set
     * @param rects    rectangles to set region to.
     */
    public XFixesSetRegionBuilder(final XServerClient client, final int regionID, final RawRECTANGLE[] rects) {
        super(client);
        this.region = new RawREGION(regionID);
        // A null or empty array is not checked here. It is passed on unchanged.
        this.rects = rects;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The rectangles go in the order they appear in the array.
        final RawXFixesSetRegionRequest request = new RawXFixesSetRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.region,
                this.rects);

        this.client.sendRequest(request);
    }
}
