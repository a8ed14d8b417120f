/*
 * Records the OpenGL extension string a client reports, by storing the raw request data as a
 * String on the client's GLX state.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXClientInfoRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;

import org.jetbrains.annotations.NotNull;

/*
 * Called by client to inform the X server about the OpenGL extensions it supports.
 */
public class GLXClientInfoRequest extends ExtensionRequest<GLXOpCode, RawGLXClientInfoRequest> {

    public GLXClientInfoRequest(Client client, @NotNull RawGLXClientInfoRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {

        // The cast assumes getGlxClient() returns a GLXClient whenever it is not null.
        GLXClient glXclient = (GLXClient)client.getGlxClient();
        // If the client has no GLX state, the request is ignored without an error.
        if (glXclient != null) {
            glXclient.setOglExtensions(new String(raw.data));
        }
    }


}
