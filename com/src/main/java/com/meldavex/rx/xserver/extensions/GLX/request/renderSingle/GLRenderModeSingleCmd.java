/*
 * Switches the GL render mode for a GLX single request and reports the results gathered in the
 * mode being left. glRenderMode is called first, then GL_RENDER_MODE is read back, and the new
 * mode is stored in the context only if GL really took it. Data is returned only when leaving
 * feedback or selection mode, copied out of the buffers the context holds. Every other case yields
 * a reply with zero counts and no data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLRenderModeReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_RenderMode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLRenderModeSingleCmd extends GLXRenderSingleRequest<RawGLsop_RenderMode> {
    public GLRenderModeSingleCmd(Client client, RawGLsop_RenderMode cmd) {
        super(client, cmd);
    }

    /**
     * Copies the first nitems ints by absolute index. A null buffer gives an all-zero array of
     * length nitems.
     */
    private int[] convertToIntArray(@Nullable IntBuffer buf, int nitems) {
        int[] ret = new int[nitems];
        if (buf != null) {
            buf.rewind();
            for (int i = 0; i < nitems; i++) {
                ret[i] = buf.get(i);
            }
        }
        return ret;
    }

    @NotNull
    private float[] convertToFloatArray(@Nullable FloatBuffer buf, int nitems) {
        float[] ret = new float[nitems];
        if (buf != null) {
            buf.rewind();
            for (int i = 0; i < nitems; i++) {
                ret[i] = buf.get(i);
            }
        }
        return ret;
    }

    @Override
    public RawReply run(GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();
        // Read before the switch, because the reply depends on the mode being left, not the one
        // being entered.
        int previousMode = glXContext.getRenderMode();
        int ret = gl.glRenderMode(raw.mode);

        int[] newModeCheck = new int[1];
        gl.glGetIntegerv(GLConstants.GL_RENDER_MODE.getValue(), newModeCheck);
        RawReply rep;
        // If GL rejected the mode, the context's recorded mode stays unchanged and an empty reply
        // is sent. For example, GL rejects select mode when no selection buffer was ever set.
        if (newModeCheck[0] == raw.mode) {
            glXContext.setRenderMode(raw.mode);
            if (previousMode == GLConstants.GL_RENDER.getValue()) {
                rep = createNoReply(previousMode);
            } else if (previousMode == GLConstants.GL_FEEDBACK.getValue()) {
                FloatBuffer feedbackBuf = glXContext.getFeedbackBuf();
                int nitems;
                if (feedbackBuf == null) {
                    nitems = 0;
                } else if (ret < 0) {
                    int[] size = new int[1];
                    gl.glGetIntegerv(GLConstants.GL_FEEDBACK_BUFFER_SIZE.getValue(), size);
                    nitems = size[0];
                } else {
                    nitems = ret;
                }
                float[] farray = convertToFloatArray(feedbackBuf, nitems);
                rep = new RawGLRenderModeReply(getClientIndex(),
                        sequenceNumber, ret, nitems, raw.mode, previousMode, farray, null);
            } else if (previousMode == GLConstants.GL_SELECT.getValue()) {
                IntBuffer selectBuf = glXContext.getSelectBuf();
                int nitems;
                if (selectBuf == null) {
                    nitems = 0;
                } else if (ret < 0) {
                    int[] size = new int[1];
                    gl.glGetIntegerv(GLConstants.GL_SELECTION_BUFFER_SIZE.getValue(), size);
                    nitems = size[0];
                } else {
                    // ret counts hit records, not ints. Each record is a name count, a min depth,
                    // a max depth, then that many names, so it spans count + 3 ints. Example: with
                    // ret = 2, a first count of 1 gives offset 4, and a second count of 2 read at
                    // index 4 gives offset 9, so nitems = 9.
                    int offset = 0;
                    for (int i = 0; i < ret; i++) {
                        int inc = selectBuf.get(offset);
                        offset += (inc + 3);
                    }
                    nitems = offset;
                }
                int[] iarray = convertToIntArray(selectBuf, nitems);
                rep = new RawGLRenderModeReply(getClientIndex(),
                        sequenceNumber, ret, nitems, raw.mode, previousMode, null, iarray);
            } else {
                rep = createNoReply(previousMode);
            }
        } else {
            rep = createNoReply(previousMode);
        }
        return rep;
    }

    /**
     * Builds the reply for modes that carry no data: zero return value and zero items, reporting
     * the requested mode and the mode passed in.
     */
    private RawGLRenderModeReply createNoReply(int currentMode) {
        return new RawGLRenderModeReply(getClientIndex(), sequenceNumber, 0, 0, raw.mode, currentMode, null, null);
    }
}
