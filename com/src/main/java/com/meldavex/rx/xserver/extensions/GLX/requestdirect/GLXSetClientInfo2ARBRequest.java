/*
 * Records the extension string that a client sends in a GLX SetClientInfo2ARB request, storing it
 * on the client's GLXClient.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSetClientInfo2ARBRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXClient;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the string for the GLX.
 */
public class GLXSetClientInfo2ARBRequest extends ExtensionRequest<GLXOpCode, RawGLXSetClientInfo2ARBRequest> {

    public GLXSetClientInfo2ARBRequest(Client client, @NotNull RawGLXSetClientInfo2ARBRequest raw) {
        super(client, raw);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXClient glxClient = (GLXClient)client.getGlxClient();
        // A GLXClient is created and attached to the connection only on first use, so later GLX
        // requests from the same client find this same object.
        if(glxClient == null) {
            glxClient = new GLXClient();
            client.setGlxClient(glxClient);
        }
        // Replaces any previously stored extension string rather than appending to it.
        glxClient.setGlxExtensions(new String(raw.GLXdata));
    }
}
