/*
 * Reads a program's binary for a GLX client. The request gives the program and a buffer size; the
 * renderer fills a buffer of that size and reports the written length and the binary format. All
 * three go into the reply, and a negative size skips the GL call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramBinaryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramBinary;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLGetProgramBinarySingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramBinary> {
    public GLGetProgramBinarySingleCmd(Client client, RawGLsop_GetProgramBinary cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // A negative size would make new byte[] throw, so it is routed to safeBadLength with an
        // empty reply whose length and format are zero.
        if (raw.size < 0) {
            RawReply reply = new RawGLGetProgramBinaryReply(clientIndex, sequenceNumber, 0, 0, new byte[0]);
            return safeBadLength(glXContext, "bad glGetProgramBinary size", reply);
        }
        byte[] binary = new byte[raw.size];
        // outLength and binaryFormat are one-element arrays that act as out parameters for the
        // renderer call.
        int[] outLength = new int[1];
        int[] binaryFormat = new int[1];
        gl.glGetProgramBinary(raw.program, raw.size, outLength, binaryFormat, binary);

        return new RawGLGetProgramBinaryReply(clientIndex, sequenceNumber, outLength[0], binaryFormat[0], binary);
    }
}
