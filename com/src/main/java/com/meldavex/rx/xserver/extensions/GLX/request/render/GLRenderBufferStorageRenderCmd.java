/*
 * Holds one decoded RenderbufferStorage op whose arguments sit in a nested storage structure;
 * running it unpacks that structure into the four arguments of the renderer's
 * glRenderbufferStorage.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_RenderbufferStorage;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RenderbufferStorage;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRenderBufferStorageRenderCmd implements GLRenderCmd {
    public final RawGLrop_RenderbufferStorage cmd;

    public GLRenderBufferStorageRenderCmd(RawGLrop_RenderbufferStorage cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The arguments live one level down in cmd.storage, so the structure is fetched once and
        // its fields are read from it.
        RawGL_RenderbufferStorage storage = cmd.storage;
        // Order is target, internal format, width, height, matching the glRenderbufferStorage
        // parameter list.
        gl.glRenderbufferStorage(storage.target, storage.internalformat, storage.width, storage.height);
    }
}
