package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesRegionExtentsRequest;

/**
 * The XFixesRegionExtentsBuilder class implements an XFixesRegionExtents request builder.
 */
public class XFixesRegionExtentsBuilder extends BuilderBase {
    /**
     * The order is source, then destination. Swapping the two IDs changes which region the server
     * overwrites.
     */
    private final RawREGION source;
    private final RawREGION destination;

    /**
     * Constructs a XFixesRegionExtentsBuilder
     *
     * @param sourceID      Source region
     * @param destinationID Destination region
     */
    public XFixesRegionExtentsBuilder(final XServerClient client, final int sourceID, final int destinationID) {
        super(client);

        this.source = new RawREGION(sourceID);
        this.destination = new RawREGION(destinationID);
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The sequence number is fetched at send time, so a builder sent twice uses two numbers.
        final RawXFixesRegionExtentsRequest request = new RawXFixesRegionExtentsRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.source,
                this.destination);

        this.client.sendRequest(request);
    }
}
