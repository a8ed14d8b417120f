/*
 * Runs a batch of OpenGL render commands carried in one request against the context named by the
 * request's tag. All raw commands are first converted into executable commands. Because the
 * conversion loop completes before execution starts, an invalid opcode anywhere in the batch
 * raises GLXBadRenderRequest and none of the batch runs.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXRenderMultipleRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunGLRenderCommand;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLXRenderMultipleRequest extends GLXTaggedRequest<RawGLXRenderMultipleRequest> {
    public GLXRenderMultipleRequest(Client client, RawGLXRenderMultipleRequest r) {
        super(client, r);
    }

    /**
     * Builds an array the same length as the raw list, keeping order, so the commands execute in
     * the order the client sent them.
     */
    private GLRenderCmd[] editCommands()
            throws ErrorException {
        GLRenderCmd[] commands = new GLRenderCmd[raw.glRenderRequests.length];
        int i = 0;

        for (IRawGLRenderCmd rawCmd : raw.glRenderRequests) {
            GLXRenderOpcode glXCode = rawCmd.getOpcode();

            // X_GLrop_Invalid marks a raw command whose opcode was not recognised; its raw code is
            // reported in the error.
            if (glXCode.equals(GLXRenderOpcode.X_GLrop_Invalid)) {
                throw new ErrorException("Render request contains invalid parameter", ErrorCode.GLXBadRenderRequest,
                        glXCode.getRawcode());
            }

            commands[i] = rawCmd.createRealCmd();
            ++i;
        }
        return commands;
    }

    @Override
    public void runRequest()
            throws ErrorException {
        GLXContext glXContext = getContextFromTag();
        // The context lookup comes first, so a bad tag is reported before any command is
        // validated.
        GLRenderCmd[] commands = editCommands();

        RunGLRenderCommand.runGLRenderSequence(glXContext, commands);
    }
}
