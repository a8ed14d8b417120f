/*
 * Builds and sends a request that releases a passive key grab. Keycode 0, the client's screen root
 * window and an empty modifier mask are the defaults until the chained setters replace them.
 * send() adds the client index and the next sequence number and sends without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabKeyRequest;

public class UngrabKeyBuilder extends BuilderBase {
    private RawKEYCODE key;
    private RawWINDOW grabWindow;
    private RawSETofKEY_MASK modifiers;
    public UngrabKeyBuilder(XServerClient aClient) {
        super(aClient);
        key = new RawKEYCODE((byte) 0);
        grabWindow = aClient.getScreen().rootWindow;
        modifiers = new RawSETofKEY_MASK(0);
    }
    public UngrabKeyBuilder setKeycode(int aKeycode) {
        // The int is narrowed to a byte, so only its low 8 bits are kept. For example, 300 becomes
        // 44, and 200 becomes the signed byte -56.
        key = new RawKEYCODE((byte) aKeycode);
        return this;        
    }
    public UngrabKeyBuilder setModifiers(RawSETofKEY_MASK aMask) {
        modifiers = aMask;
        return this;
    }
    public UngrabKeyBuilder setGrabWindow(int aWindowID) {
        grabWindow = new RawWINDOW(aWindowID);
        return this;
    }
    public void send() {
        RawUngrabKeyRequest req = new RawUngrabKeyRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                key,grabWindow,modifiers);
        client.sendRequest(req);    
    }
}
