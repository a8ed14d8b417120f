/*
 * Prepares a delete-property request naming a window and a property atom and sends it through the
 * client. Both IDs are wrapped once in the constructor, and there are no setters.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawDeletePropertyRequest;

public class DeletePropertyBuilder extends BuilderBase {

    private final RawWINDOW windowID;
    private final RawATOM propertyID;

    public DeletePropertyBuilder(XServerClient client, int aWindowID, int aPropertyAtom) {
        super(client);
        this.windowID = new RawWINDOW(aWindowID);
        this.propertyID = new RawATOM(aPropertyAtom);
    }

    public void send() {
        // The client index and a sequence number are fetched at send time, so each call builds its
        // own request object.
        RawDeletePropertyRequest request = new RawDeletePropertyRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(), windowID, propertyID);
        this.client.sendRequest(request);
    }

}
