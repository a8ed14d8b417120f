/*
 * Prepares a create-colormap request for a given colormap, visual and window, and sends it through
 * the client. The allocation mode starts at the ordinal of AllocOnCreate.AllocNone and may be
 * replaced with setAlloc before send reads the fields.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateColormapRequest;
import com.meldavex.rx.xserver.dix.colormap.AllocOnCreate;

public class CreateColormapBuilder extends BuilderBase {

    private int alloc;
    private final RawCOLORMAP mid;
    private final RawWINDOW wid;
    private final RawVISUALID vid;

    public CreateColormapBuilder(XServerClient client, int colormapID, int visualID, int windowID) {
        super(client);
        // The ordinal is narrowed to a byte and then widened back to int, the same conversion that
        // setAlloc applies.
        this.alloc = (byte)AllocOnCreate.AllocNone.ordinal();
        this.mid = new RawCOLORMAP(colormapID);
        this.wid = new RawWINDOW(windowID);
        this.vid = new RawVISUALID(visualID);
    }

    public void send() {
        RawCreateColormapRequest request = new RawCreateColormapRequest(client.getClientIndex(), client.getNextSequenceNumber(), alloc, mid, wid, vid);
        client.sendRequest(request);
    }

    public CreateColormapBuilder setAlloc(int value) {
        // The byte cast keeps only the low eight bits as a signed value, so 300 becomes 44 and 200
        // becomes -56.
        this.alloc = (byte)value;
        return this;
    }

}
