/*
 * Returns a shader's info log. A negative maxlen is rejected as a bad length before anything is
 * allocated. Otherwise a buffer of maxlen bytes is handed to the GL, which fills it and reports
 * the log's actual length. The reply carries that length and a string decoded from only that many
 * leading bytes.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetShaderInfoLogReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetShaderInfoLog;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLGetShaderInfoLogSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetShaderInfoLog> {
    public GLGetShaderInfoLogSingleCmd(Client client, RawGLsop_GetShaderInfoLog r) {
        super(client, r);
    }

    @Override
    public RawReply run(GLXContext glXContext) throws ErrorException {
        final IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // This check must come before the allocation, because new byte[-1] would throw
        // NegativeArraySizeException.
        if (raw.data.maxlen < 0) {
            return safeBadLength(glXContext, "bad glGetShaderInfoLog size", new RawGLGetShaderInfoLogReply(clientIndex, sequenceNumber, 0, ""));
        }
        final int[] length = new int[1];
        final byte[] buf = new byte[raw.data.maxlen];

        gl.glGetShaderInfoLog(raw.data.shader, raw.data.maxlen, length, buf);
        // Only length[0] bytes are decoded, in the platform default charset. For example, with
        // maxlen 100 and a 12-byte log, a 12-character string comes back.
        String log = new String(buf, 0, length[0]);

        return new RawGLGetShaderInfoLogReply(clientIndex, sequenceNumber, length[0], log);
    }
}
