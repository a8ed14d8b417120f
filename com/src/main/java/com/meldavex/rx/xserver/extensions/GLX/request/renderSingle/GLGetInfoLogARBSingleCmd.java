/*
 * Returns an object's info log for a GLX single request. A negative maxlen from the request is
 * turned away through safeBadLength with an empty reply. Otherwise the GL fills a buffer of maxlen
 * bytes, and the text is cut at the first NUL. The reply carries that text and its length.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetInfoLogARBReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetInfoLogARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetInfoLogARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetInfoLogARB> {
    public GLGetInfoLogARBSingleCmd(Client client, RawGLsop_GetInfoLogARB r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        final int clientIndex = getClientIndex();

        int maxlen = raw.data.maxlen;
        if (maxlen < 0) {
            return safeBadLength(glXContext, "bad glGetInfoLogARB size", new RawGLGetInfoLogARBReply(clientIndex, sequenceNumber, 0, ""));
        }

        // A maxlen of zero is accepted; it gives an empty buffer and so an empty log.
        byte[] buf = new byte[maxlen];
        int[] size = new int[1];
        // The count the GL writes into size[0] is never read; the reply length is taken from the
        // decoded string instead.
        gl.glGetInfoLogARB(raw.data.object, maxlen, size, buf);
        String str = new String(buf);
        //An empty log leaves only \0 bytes, which split drops entirely.
        String[] spl = str.split("\0");
        // Only the text before the first NUL is kept, so "ok\0\0\0" becomes "ok" with a length of
        // 2.
        String log = spl.length > 0 ? spl[0] : "";
        return new RawGLGetInfoLogARBReply(clientIndex, sequenceNumber, log.length(), log);
    }
}
