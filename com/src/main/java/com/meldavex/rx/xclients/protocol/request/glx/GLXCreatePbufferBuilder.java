/*
 * Builds and sends a GLX CreatePbuffer request for a pbuffer ID on a framebuffer configuration.
 * The constructor starts with screen 0 and an empty attribute list. send() copies the list into an
 * int array, wraps it as attribute pairs and sends the request without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreatePbuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePbufferRequest;

import java.util.ArrayList;
import java.util.List;

public class GLXCreatePbufferBuilder extends BuilderBase {
    private int screenNbr;
    private int fbConfigID;
    private int glxPbufferID;
    /**
     * Starts empty. send() reads the entries as consecutive name/value pairs and narrows each one
     * to int.
     */
    private List<Long> attributePairs;

    public GLXCreatePbufferBuilder(XServerClient client, int fbConfigID, int glxPbufferID)
    {
        super(client);
        screenNbr = 0;
        this.fbConfigID = fbConfigID;
        this.glxPbufferID = glxPbufferID;
        this.attributePairs = new ArrayList<Long>();

    }

    public void send()
    {
        // Flatten the attribute list into name/value pairs
        int[] dat = new int[attributePairs.size()];
        // intValue() keeps only the low 32 bits of each Long. The pair count is dat.length / 2, so
        // 5 entries give a count of 2 while the fifth entry still stays in the array.
        for(int i = 0; i < dat.length; i++)
            dat[i] = attributePairs.get(i).intValue();

        RawGL_CreatePbuffer data = new RawGL_CreatePbuffer(new RawFBCONFIG(fbConfigID), new RawGLX_PBUFFER(glxPbufferID),new RawLISTofATTRIBUTE_PAIR( dat.length / 2, dat));
        RawGLXCreatePbufferRequest req = new RawGLXCreatePbufferRequest(client.getClientIndex(), client.getNextSequenceNumber(),  screenNbr, data);

        client.sendRequest(req);
    }
}
