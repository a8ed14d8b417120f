/*
 * Prepares a create-cursor request from a source pixmap and a mask pixmap and sends it through the
 * client. The colors are fixed in the constructor and have no setters, so every cursor built here
 * gets the same foreground and background. Only the hotspot can change, through setHotspot, before
 * send packs the fields.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateCursorRequest;

public class CreateCursorBuilder extends BuilderBase {

    private final RawCURSOR cid;
    private final RawPIXMAP sourcePixmap;
    private final RawPIXMAP maskPixmap;
    private final int fgRed;
    private final int fgGreen;
    private final int fgBlue;
    private final int bgRed;
    private final int bgGreen;
    private final int bgBlue;
    private int x;
    private int y;

    public CreateCursorBuilder(XServerClient client, int cursorID, int srcID, int maskID) {
        super(client);
        this.cid = new RawCURSOR(cursorID);
        this.sourcePixmap = new RawPIXMAP(srcID);
        this.maskPixmap = new RawPIXMAP(maskID);
        // The foreground has red and blue at 0xFFFF (65535) with green at 0, and the background
        // has only green at 0xFFFF.
        this.fgRed = 0xFFFF;
        this.fgGreen = 0;
        this.fgBlue = 0xFFFF;
        this.bgRed = 0;
        this.bgGreen = 0xFFFF;
        this.bgBlue = 0;
        this.x = 0;
        this.y = 0;
    }

    /**
     * Sets both hotspot coordinates in one call; without this call the hotspot stays at 0,0.
     */
    public CreateCursorBuilder setHotspot(int pX, int pY) {
        this.x = pX;
        this.y = pY;
        return this;
    }


    public void send() {
        RawCreateCursorRequest request = new RawCreateCursorRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(),
                this.cid, this.sourcePixmap, this.maskPixmap, this.fgRed, this.fgGreen, this.fgBlue, this.bgRed, this.bgGreen, this.bgBlue, this.x, this.y);

        this.client.sendRequest(request);
    }

}
