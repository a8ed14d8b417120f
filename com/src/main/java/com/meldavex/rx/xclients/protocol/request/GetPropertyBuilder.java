/*
 * Takes the window, property atom, offset and length at construction, lets the caller change the
 * type atom and delete flag through chained setters, and then sends one GetProperty request
 * synchronously. send reads the fields as they stand at that moment, so setters must be called
 * before it.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPropertyRequest;

/**
 * Reads a window property. offset and length are in 32-bit units. The type defaults to 0
 * (AnyPropertyType) and the property is not deleted unless setDelete(true) is called.
 */
public class GetPropertyBuilder extends BuilderBase {

    private final RawWINDOW window;
    private final RawATOM property;
    private final int offset;
    private final int length;
    /**
     * Not final so setTypeID can replace it with a newly wrapped atom.
     */
    private RawATOM type;
    private boolean delete;

    public GetPropertyBuilder(final XServerClient client, final int windowID, final int propertyAtom, final int offset, final int length) {
        super(client);
        window = new RawWINDOW(windowID);
        property = new RawATOM(propertyAtom);
        this.offset = offset;
        this.length = length;
        // Type 0 matches any property type, so the reply is not filtered by type unless setTypeID
        // is called.
        type = new RawATOM(0);
    }

    public GetPropertyBuilder setTypeID(final int typeAtom) {
        type = new RawATOM(typeAtom);
        return this;
    }

    public GetPropertyBuilder setDelete(final boolean value) {
        delete = value;
        return this;
    }

    /**
     * Blocks until the reply arrives.
     */
    public RawGetPropertyReply send() {
        // The delete flag goes on the wire as the byte 1 or 0.
        final RawGetPropertyRequest request = new RawGetPropertyRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                (byte) (delete ? 1 : 0), window, property, type, offset, length);
        return (RawGetPropertyReply) client.sendSynchronousRequest(request);
    }
}
