package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Base interface for Reply Vector demultiplexer implementations.
 *<p>
 * Vector implementations are responsible for selecting a Reply factory for an
 * extension based on the extension opcode carried as part of the extension
 * request.
 */
public interface IReplyVector
{
    /**
     * For a given major opcode / minor opcode pair within the request that the
     * client made to the server, return the factory object for the Reply that
     * will be returned by the server.
     *<p>
     * Since all factories are singletons, this method should not perform any
     * sort of allocation operation, and ideally can in actual implementations
     * be written to not require synchronization.
     *
     * @param majorOpCode the major opcode of the request associated with the
     * reply to be returned
     * @param minorOpCode an Enum implementation representing the value
     * contained in the opcode field of the X[n]Req struct, for requests that
     * include it, or null for requests that do not (and for requests that
     * are filtered by not being enable via a QueryExtension request)
     * @return the reply factory, or null if no such reply exists.
     */
    @Nullable
    IReplyFactory getFactory(OpCode majorOpCode, Enum minorOpCode);
}
