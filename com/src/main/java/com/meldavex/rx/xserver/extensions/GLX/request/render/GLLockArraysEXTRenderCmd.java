/*
 * Turns a vendor-private LockArraysEXT request into a render command: run(Client, int) looks up
 * the GLX context for the tag and submits this command alone through RunGLRenderCommand, while the
 * renderer-side run passes first and size to glLockArraysEXT.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_LockArrays;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunGLRenderCommand;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;

public class GLLockArraysEXTRenderCmd implements GLRenderCmd {

    private final RawGL_LockArrays cmd;

    /**
     * Only the lockArrays payload of the vendor-private request is kept.
     */
    public GLLockArraysEXTRenderCmd(@NotNull RawGLXVendorPrivateRequest raw) {
        this.cmd = raw.lockArrays;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLockArraysEXT(cmd.first, cmd.size);
    }

    public void run(Client client, int tag) {
        GLXClient glXClient = (GLXClient) client.getGlxClient();
        // The assert is checked only when the JVM runs with assertions enabled.
        assert glXClient != null;
        GLXContext glXContext = glXClient.getContextFromTag(tag);
        RunGLRenderCommand.runGLRenderSequence(glXContext, new GLRenderCmd[]{this});
    }

}
