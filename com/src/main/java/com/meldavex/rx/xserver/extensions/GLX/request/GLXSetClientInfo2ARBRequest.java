/*
 * Records what the client reports about itself in its GLX client state. The client's OpenGL and
 * GLX extension strings, its list of versions, and its major and minor numbers are stored there.
 * Nothing is sent back.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSetClientInfo2ARBRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;

import org.jetbrains.annotations.NotNull;

public class GLXSetClientInfo2ARBRequest extends ExtensionRequest<GLXOpCode, RawGLXSetClientInfo2ARBRequest> {
    public GLXSetClientInfo2ARBRequest(Client client, @NotNull RawGLXSetClientInfo2ARBRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {

        GLXClient glXClient = (GLXClient) client.getGlxClient();
        // A client with no GLX state is skipped without error, so the reported information is
        // dropped.
        if (glXClient != null) {
            // new String(byte[]) decodes with the platform default charset.
            glXClient.setOglExtensions(new String(raw.OGLdata));
            glXClient.setGlxExtensions(new String(raw.GLXdata));
            // The versions value is stored as received, with no check here.
            glXClient.setVersions(raw.versions);
            glXClient.setMajor(raw.major);
            glXClient.setMinor(raw.minor);
        }
    }
}
