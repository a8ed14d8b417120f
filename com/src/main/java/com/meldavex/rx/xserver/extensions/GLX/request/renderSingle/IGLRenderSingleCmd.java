/*
 * Common contract for GLX single commands: each runs against one GLX context and returns a reply,
 * or null when it has none.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.Nullable;

/**
 * A GLX command that is run directly against a context and may produce a reply.
 */
public interface IGLRenderSingleCmd {
    /**
     * Throws ErrorException to report an X error in place of a reply.
     */
    @Nullable
    RawReply run(GLXContext context) throws ErrorException;
}
