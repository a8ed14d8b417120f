/*
 * Builds and sends a GLX CreateWindow request that binds a GLX window ID to a core window under a
 * framebuffer configuration. The constructor stores the three IDs and fixes the screen at 0.
 * send() wraps the IDs in raw types, adds a fixed one-pair attribute list and sends the request
 * without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateWindowRequest;

public class GLXCreateWindowBuilder extends BuilderBase {

    private final int screenNbr;
    private final int fbConfigID;
    private final int coreWindowID;
    private final int glxWindowID;


    public GLXCreateWindowBuilder(XServerClient client, int fbConfigID, int coreWindowID, int glxWindowID)
    {
        super(client);
        // The screen number is not a constructor argument, so this builder always targets screen
        // 0.
        this.screenNbr = 0;

        this.fbConfigID = fbConfigID;
        this.coreWindowID = coreWindowID;
        this.glxWindowID = glxWindowID;

    }

    public void send()
    {
        RawFBCONFIG fbConfigId = new RawFBCONFIG(fbConfigID);
        RawWINDOW window = new RawWINDOW(coreWindowID);
        RawGLX_WINDOW glxWindowId = new RawGLX_WINDOW(glxWindowID);
        // A single attribute pair: name 32768, value 0
        int[] pairs = new int[2];
        // pairs[1] keeps Java's default of 0 as the pair's value, and the count passed is 2 / 2 =
        // 1.
        pairs[0] = 32768;
        RawLISTofATTRIBUTE_PAIR props = new RawLISTofATTRIBUTE_PAIR(pairs.length / 2,  pairs);

        RawGLXCreateWindowRequest req = new RawGLXCreateWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(),  screenNbr, fbConfigId, window, glxWindowId,  props);
        client.sendRequest(req);
    }
}
