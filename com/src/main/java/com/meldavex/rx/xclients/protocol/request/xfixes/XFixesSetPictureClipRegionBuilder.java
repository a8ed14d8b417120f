package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetPictureClipRegionRequest;

/**
 * The XFixesSetPictureClipRegionBuilder class implements an XFixesSetPictureClipRegion request builder.
 */
public class XFixesSetPictureClipRegionBuilder extends BuilderBase {
    private final RawPICTURE picture;
    /**
     * The origins are not final. They start at 0 and change only through setXOrigin and
     * setYOrigin.
     */
    private int xOrigin;
    private int yOrigin;
    private final RawREGION region;

    /**
     * Constructs a XFixesSetPictureClipRegionBuilder
     *
     * @param pictureID Picture to set clip region on
     * @param regionID  region to set
     */
    public XFixesSetPictureClipRegionBuilder(final XServerClient client, final int pictureID, final int regionID) {
        super(client);

        this.picture = new RawPICTURE(pictureID);
        // A plain send with no setter calls uses origin 0, 0.
        this.xOrigin = 0;
        this.yOrigin = 0;
        this.region = new RawREGION(regionID);
    }

    /**
     * Sets the x Origin of the clip mask in the Picture
     *
     * @param value x Origin of the clip mask in the Picture
     *
     * @return this
     */
    public XFixesSetPictureClipRegionBuilder setXOrigin(final int value) {
        // This returns this so the origin setters can be chained before send.
        this.xOrigin = value;
        return this;
    }

    /**
     * Sets the y Origin of the clip mask in the Picture
     *
     * @param value y Origin of the clip mask in the Picture
     *
     * @return this
     */
    public XFixesSetPictureClipRegionBuilder setYOrigin(final int value) {
        this.yOrigin = value;
        return this;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The request takes the region before the origins, unlike the field order above. Keep this
        // argument order when editing.
        final RawXFixesSetPictureClipRegionRequest request = new RawXFixesSetPictureClipRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.picture,
                this.region,
                this.xOrigin,
                this.yOrigin);

        this.client.sendRequest(request);
    }
}
