package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSubtractRegionRequest;

/**
 * The XFixesSubtractRegionBuilder class implements an XFixesSubtractRegion request builder.
 */
public class XFixesSubtractRegionBuilder extends BuilderBase {

    /**
     * The order matters here. The result is source1 minus source2, so swapping the sources changes
     * the region produced.
     */
    private final RawREGION source1;
    private final RawREGION source2;
    private final RawREGION destination;

    /**
     * Constructs a XFixesSubtractRegionBuilder
     *
     * @param src1   Source 1 region
     * @param src2   Source 2 region
     * @param dest   Destination region
     */
    public XFixesSubtractRegionBuilder(final XServerClient client, final int src1, final int src2, final int dest) {
        super(client);

        this.source1 = new RawREGION(src1);
        this.source2 = new RawREGION(src2);
        this.destination = new RawREGION(dest);
    }

    /**
     * Sends the request as a asynchronous request
     */
    public void send() {
        // The request is sent asynchronously and no reply is read. The result is left in the
        // destination region on the server.
        final RawXFixesSubtractRegionRequest request = new RawXFixesSubtractRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.source1,
                this.source2,
                this.destination);

        this.client.sendRequest(request);
    }
}
