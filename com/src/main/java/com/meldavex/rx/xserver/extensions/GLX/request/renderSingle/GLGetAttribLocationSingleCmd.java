/*
 * Serves the GLX single request for a vertex attribute's location: run takes the name from the raw
 * request as bytes, truncates it, and returns the location the GL renderer reports for that
 * program in a reply with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetAttribLocationARBReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetAttribLocation;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetAttribLocationSingleCmd extends
        GLXRenderSingleRequest<RawGLsop_GetAttribLocation> {

    public GLGetAttribLocationSingleCmd(Client client,
            RawGLsop_GetAttribLocation r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
            throws ErrorException {
        IGLRender gl = glXContext.getGL();

        int client_index = getClientIndex();

        byte[] nameBytes = raw.name.getBytes();

        // Cut the name off at the first byte over 127 by replacing it with 0
        for (int x = 0; x < nameBytes.length; x++) {
            // The scan stops at the first zero byte, so bytes after an existing terminator are
            // never examined. Only the first negative byte is zeroed and later bytes stay in
            // place, so {0x61, 0x62, 0x90, 0x41} becomes {0x61, 0x62, 0x00, 0x41}.
            if (nameBytes[x] != 0) {
                if (nameBytes[x] < 0) {
                    nameBytes[x] = 0x00;
                    break;
                }
            } else {
                break;
            }
        }

        int retval = gl.glGetAttribLocation(raw.program, nameBytes);

        return new RawGLGetAttribLocationARBReply(client_index, sequenceNumber, retval);
    }
}
