/*
 * Base for GLX requests that run one GL command and may send back a reply. The subclass itself is
 * the command handed to a RunGLSingleCommand runner. The runner executes on the client's GLX
 * thread, and errors raised there are rethrown on the calling thread afterwards. A non-null reply
 * is then sent to the client.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.IGLRenderSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunGLSingleCommand;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.protocol.OpCode;

public abstract class GLXRenderSingleRequest<E extends RawGLXTaggedRequest> extends GLXTaggedRequest<E> implements IGLRenderSingleCmd {

    public GLXRenderSingleRequest(Client client, E r) {
        super(client, r);
    }

    protected GLXRenderSingleRequest(Client client, OpCode opcode, GLXOpCode minorOpcode, E r) {
        super(client, opcode, minorOpcode, r);
    }

    /**
     * Lets a subclass tolerate a length problem: with insecure behaviour enabled on the context it
     * returns the given reply unchanged, otherwise it raises BadLength with the message.
     */
    protected RawReply safeBadLength( GLXContext context, String msg, RawReply rep ) throws ErrorException {
        if( context.isInsecureBehavior() ) {
            return rep;
        } else {
            throw new ErrorException(msg, ErrorCode.BadLength);
        }
    }

    @Override
    public void runRequest()
            throws ErrorException {

        // getContextFromTag throws when the client has no GLX state, so reaching the next line
        // implies a GLX client exists.
        GLXContext glXContext = getContextFromTag();
        GLXClient glXClient = (GLXClient) client.getGlxClient();
        assert glXClient != null;

        // This must execute in the GLX thread...
        RunGLSingleCommand runner = new RunGLSingleCommand(glXClient.getIGLX(), this, glXContext);
        glXClient.runOnGLXThread(runner);
        // Errors are rethrown only after the GLX-thread run returns, so a failing command sends no
        // reply.
        runner.throwAnyError();

        RawReply reply = runner.getReply();

        // A null reply means the command has nothing to send back.
        if( reply != null ) {
            sendReply(reply);
        }
    }
}
