/*
 * Installs a selection buffer for GL_SELECT mode and sends no reply. The buffer is kept in the
 * context's thread data so it outlives this call, since GL writes hit records into it later while
 * in select mode.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_SelectBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLSelectBufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_SelectBuffer> {
    public GLSelectBufferSingleCmd(Client client, RawGLsop_SelectBuffer cmd) {
        super(client, cmd);
    }

    @Nullable
    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();
        GLXContextThreadData threadData = glXContext.getThreadData();

        // A zero or negative size leaves the current buffer untouched. The set call comes before
        // the get so that GL receives the newly sized buffer.
        if (raw.size > 0) {
            threadData.setSelectBuf(raw.size);
            gl.glSelectBuffer(raw.size, threadData.getSelectBuf());
        }

        // Null means this request produces no reply.
        return null;
    }
}
