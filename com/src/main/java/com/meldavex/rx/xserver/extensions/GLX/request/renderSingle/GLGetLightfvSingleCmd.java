/*
 * Answers glGetLightfv for a GLX client. The number of floats comes from GLConstants.findSize for
 * pname alone, without regard to which light is asked for. The GL then fills an array of that
 * size, and the reply carries the count, the first value and the whole array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetLightfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetLightfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetLightfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetLightfv>
{

    public GLGetLightfvSingleCmd(final Client client, final RawGLsop_GetLightfv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();

        final int n = GLConstants.findSize(raw.pname);
        final float[] params = new float[n];
        final int ci = getClientIndex();
        // The array is sized before the call, so the GL writes exactly n floats into it.
        gl.glGetLightfv(raw.light, raw.pname, params);

        // When n is 0 the array is empty, so 0f stands in for the leading value instead of reading
        // params[0].
        return new RawGLGetLightfvReply(ci, sequenceNumber, new RawGLXNewSingleFloat(n, n > 0 ? params[0] : 0f, params));
    }
}
