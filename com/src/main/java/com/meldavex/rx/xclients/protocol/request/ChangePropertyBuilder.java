/*
 * Two public constructors fix the property format from the array type and funnel into a private
 * one that stores everything. send wraps the values in a ChangeProperty request and sends it
 * without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.dix.window.PropertyMode;

import java.io.Serializable;

/**
 * Builds a ChangeProperty request. An int[] is sent in format 32, a byte[] in format 8; the length
 * is the number of elements.
 */
public class ChangePropertyBuilder extends BuilderBase {

    private final byte mode;
    private final RawWINDOW window;
    private final RawATOM property;
    private final RawATOM type;
    private final int format;
    private final int length;
    private final Serializable data;

    public ChangePropertyBuilder(final XServerClient client, final int windowID, final int propertyAtom, final int typeAtom,
                                 final PropertyMode mode, final int[] data) {
        // Length counts elements: an int[3] gives format 32 and length 3, which is twelve bytes of
        // data.
        this(client, windowID, propertyAtom, typeAtom, mode, 32, data.length, data);
    }

    public ChangePropertyBuilder(final XServerClient client, final int windowID, final int propertyAtom, final int typeAtom,
                                 final PropertyMode mode, final byte[] data) {
        // A byte[5] gives format 8 and length 5; a null array fails at data.length with
        // NullPointerException.
        this(client, windowID, propertyAtom, typeAtom, mode, 8, data.length, data);
    }

    /**
     * Private, so format and length can only come from a matching array.
     */
    private ChangePropertyBuilder(final XServerClient client, final int windowID, final int propertyAtom, final int typeAtom,
                                  final PropertyMode mode, final int format, final int length, final Serializable data) {
        super(client);
        // The mode sent is the PropertyMode ordinal narrowed to a byte, so the order of the
        // constants matters.
        this.mode = (byte) mode.ordinal();
        window = new RawWINDOW(windowID);
        property = new RawATOM(propertyAtom);
        type = new RawATOM(typeAtom);
        this.format = format;
        this.length = length;
        // The array is kept by reference, so changes to it made before send are what gets sent.
        this.data = data;
    }

    public void send() {
        final RawChangePropertyRequest request = new RawChangePropertyRequest(client.getClientIndex(), client.getNextSequenceNumber(), mode,
                window, property, type, format, length, data);
        client.sendRequest(request);
    }
}
