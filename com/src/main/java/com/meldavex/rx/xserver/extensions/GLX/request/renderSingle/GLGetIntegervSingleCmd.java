/*
 * Answers glGetIntegerv for a GLX client. The result's length is looked up first in the fixed
 * table in GLConstants. When the table has none, findContextualSize asks the GL for the matching
 * count. The reply packs the count, the first value and the full array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetIntegervReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetIntegerv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetIntegervSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetIntegerv> {
    public GLGetIntegervSingleCmd(Client client, RawGLsop_GetIntegerv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();
        final int clientIndex = getClientIndex();

        int n = GLConstants.findSize(raw.pname.value);
        // A result of zero or less means the table has no fixed length for this name.
        if (n <= 0) {
            n = findContextualSize(gl, raw.pname.value);
        }

        int[] v;
        if (n > 0) {
            v = new int[n];
            gl.glGetIntegerv(raw.pname.value, v);
        } else {
            n = 1;
            v = new int[]{0};
        }

        return new RawGLGetIntegervReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, v[0], v));
    }

    /**
     * For list-valued names, the length is the current value of a companion count query. If
     * GL_NUM_COMPRESSED_TEXTURE_FORMATS reads 3, the list takes 3 ints. Unknown names are logged
     * in hex and treated as a single value.
     */
    protected static int findContextualSize(IGLRender gl, int pname) {
        final int[] size = new int[1];

        // sizes of list-valued queries depend on the matching count query
        switch (pname) {
            case 34467: // GL_COMPRESSED_TEXTURE_FORMATS
                gl.glGetIntegerv(GLConstants.GL_NUM_COMPRESSED_TEXTURE_FORMATS.getValue(), size);
                break;
            case 34815: // GL_PROGRAM_BINARY_FORMATS
                gl.glGetIntegerv(GLConstants.GL_NUM_PROGRAM_BINARY_FORMATS.getValue(), size);
                break;
            default:
                GLXExtension.getLogger().info("unknown GLenum size " + Integer.toHexString(pname));
                size[0] = 1;
        }

        return size[0];
    }
}
