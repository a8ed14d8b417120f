/*
 * Stores the client's reported OpenGL and GLX extension strings, version list and major and minor
 * numbers in its GLX client state, with no reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSetClientInfoARBRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;

import org.jetbrains.annotations.NotNull;

public class GLXSetClientInfoARBRequest extends ExtensionRequest<GLXOpCode, RawGLXSetClientInfoARBRequest> {
    public GLXSetClientInfoARBRequest(Client client, @NotNull RawGLXSetClientInfoARBRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXClient glXClient = (GLXClient) client.getGlxClient();
        // When the client has no GLX state this request does nothing and raises no error.
        if (glXClient != null) {
            // The byte arrays are turned into strings with the platform default charset.
            glXClient.setOglExtensions(new String(raw.OGLdata));
            glXClient.setGlxExtensions(new String(raw.GLXdata));
            glXClient.setVersions(raw.versions);
            glXClient.setMajor(raw.major);
            glXClient.setMinor(raw.minor);
        }
    }
}
