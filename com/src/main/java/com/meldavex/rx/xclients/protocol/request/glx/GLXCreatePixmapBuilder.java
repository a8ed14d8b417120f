/*
 * Builds and sends a GLX CreatePixmap request that binds a GLX pixmap ID to an existing core
 * pixmap under a framebuffer configuration. The constructor stores the IDs and the caller's
 * attribute array and fixes the screen at 0. send() wraps each ID in its raw type and sends
 * without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePixmapRequest;

public class GLXCreatePixmapBuilder extends BuilderBase {

    private final int screenNbr;
    private final int fbConfigID;
    private final int pixmapID;
    private final int glXPixmapID;
    private final int[] attribs;

    public GLXCreatePixmapBuilder(XServerClient client, int fbConfigID, int pixmapID, int glXPixmapID, int[] attribs)
    {
        super(client);
        this.screenNbr = 0;
        this.fbConfigID = fbConfigID;
        this.pixmapID = pixmapID;
        this.glXPixmapID = glXPixmapID;
        // The caller's array is kept by reference, so changes made to it before send() reach the
        // request.
        this.attribs = attribs;

    }

    public void send()
    {
        RawFBCONFIG fbConfig = new RawFBCONFIG(fbConfigID);
        RawPIXMAP pixmap = new RawPIXMAP(pixmapID);
        RawGLX_PIXMAP glXPixmap = new RawGLX_PIXMAP(glXPixmapID);
        // attribs.length >> 1 halves the length: 6 ints give 3 pairs, and 7 ints also give 3. A
        // null attribs throws NullPointerException here.
        RawLISTofATTRIBUTE_PAIR attribList = new RawLISTofATTRIBUTE_PAIR(attribs.length >> 1, attribs);


        RawGLXCreatePixmapRequest req = new RawGLXCreatePixmapRequest(client.getClientIndex(), client.getNextSequenceNumber(),  screenNbr, fbConfig, pixmap, glXPixmap,  attribList);
        client.sendRequest(req);
    }
}
