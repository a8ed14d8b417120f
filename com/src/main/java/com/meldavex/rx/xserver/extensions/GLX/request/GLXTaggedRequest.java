/*
 * Base for GLX requests that name a rendering context by a numeric tag. It keeps the tag from the
 * raw request, resolves it through the client's GLX state on first use, and caches the result. A
 * tag that resolves to nothing raises GLXBadContextTag.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public abstract class GLXTaggedRequest<E extends RawGLXTaggedRequest> extends ExtensionRequest<GLXOpCode, E> {
    /**
     * Copied from the raw request at construction and used for both the lookup and error reports.
     */
    final protected int tag;
    /**
     * Null until the first successful lookup. Failed lookups throw, so a null result is never
     * cached.
     */
    private GLXContext contextFromTag;

    protected GLXTaggedRequest(Client client, E raw) {
        super(client, raw);
        this.tag = raw.tag;
        this.contextFromTag = null;
    }

    protected GLXTaggedRequest(Client client, OpCode opcode, GLXOpCode minorOpcode, @NotNull E raw) {
        super(client, opcode, minorOpcode, raw);
        this.tag = raw.tag;
        this.contextFromTag = null;
    }

    /**
     * Later calls return the cached context without asking the client again, even if the client's
     * tag table has changed in the meantime.
     */
    @NotNull
    protected GLXContext getContextFromTag()
            throws ErrorException {

        if( contextFromTag == null ) {
            GLXClient glXClient = (GLXClient) client.getGlxClient();
            // A client without GLX state is treated like an unknown tag.
            contextFromTag = (glXClient == null) ? null : glXClient.getContextFromTag( tag );

            if( contextFromTag == null ) {
                throwTagError();
            }
        }

        return contextFromTag;
    }

    /**
     * The error carries the tag value so the client can tell which tag failed.
     */
    private void throwTagError()
            throws ErrorException {
        throw new ErrorException("Invalid context tag", ErrorCode.GLXBadContextTag, tag);
    }
}
