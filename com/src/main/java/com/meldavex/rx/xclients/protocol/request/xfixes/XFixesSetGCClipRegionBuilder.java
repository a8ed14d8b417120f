package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetGCClipRegionRequest;

/**
 * The XFixesSetGCClipRegionBuilder class implements an XFixesSetGCClipRegion request builder.
 */
public class XFixesSetGCClipRegionBuilder extends BuilderBase {
    private final RawGCONTEXT gc;
    /**
     * The origins are not final. They start at 0 and change only through setXOrigin and
     * setYOrigin.
     */
    private int xOrigin;
    private int yOrigin;
    private final RawREGION region;

    /**
     * Constructs a XFixesSetGCClipRegionBuilder
     *
     * @param gcID     GC to set clip region on
     * @param regionID region to set
     */
    public XFixesSetGCClipRegionBuilder(final XServerClient client, final int gcID, final int regionID) {
        super(client);

        this.gc = new RawGCONTEXT(gcID);
        // A plain send with no setter calls uses origin 0, 0.
        this.xOrigin = 0;
        this.yOrigin = 0;
        this.region = new RawREGION(regionID);
    }

    /**
     * Sets the x Origin of the clip mask in the GC
     *
     * @param value x Origin of the clip mask in the GC
     *
     * @return this
     */
    public XFixesSetGCClipRegionBuilder setXOrigin(final int value) {
        // This returns this so the origin setters can be chained before send.
        this.xOrigin = value;
        return this;
    }

    /**
     * Sets the y Origin of the clip mask in the GC
     *
     * @param value y Origin of the clip mask in the GC
     *
     * @return this
     */
    public XFixesSetGCClipRegionBuilder setYOrigin(final int value) {
        this.yOrigin = value;
        return this;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The request takes the region before the origins, unlike the field order above. Keep this
        // argument order when editing.
        final RawXFixesSetGCClipRegionRequest request = new RawXFixesSetGCClipRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.gc,
                this.region,
                this.xOrigin,
                this.yOrigin);

        this.client.sendRequest(request);
    }
}
