/*
 * Builds and sends a request that releases a passive button grab. The fields start as button 0,
 * the client's screen root window and an empty modifier mask, and the optional chained setters
 * replace any of them before send(). send() stamps the request with the client index and the next
 * sequence number and does not wait for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabButtonRequest;

public class UngrabButtonBuilder extends BuilderBase {
    private RawBUTTON button;
    private RawWINDOW grabWindow;
    private RawSETofKEY_MASK modifiers;
    public UngrabButtonBuilder(XServerClient aClient) {
        super(aClient);
        button = new RawBUTTON(0);
        // The default grab window is read from the client's screen once, at construction, so a
        // later setGrabWindow call is the only way to change it.
        grabWindow = aClient.getScreen().rootWindow;
        modifiers = new RawSETofKEY_MASK(0);
    }
    public UngrabButtonBuilder setButton(int aButtonValue) {
        button = new RawBUTTON(aButtonValue);
        return this;        
    }
    public UngrabButtonBuilder setModifiers(RawSETofKEY_MASK aMask) {
        // The caller's mask object is stored by reference and used as is in the request, so
        // changes the caller makes to it before send() are included.
        modifiers = aMask;
        return this;
    }
    public UngrabButtonBuilder setGrabWindow(int aWindowID) {
        grabWindow = new RawWINDOW(aWindowID);
        return this;
    }
    public void send() {
        RawUngrabButtonRequest req = new RawUngrabButtonRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                button, grabWindow, modifiers);
        client.sendRequest(req);    
    }
}
