/*
 * Lets playback be halted: stopOnError takes an RXError, unexpectedProtocolError ties an X error
 * to the request that drew it, and isStopping reports whether a halt is under way.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IStoppable {
    void stopOnError(RXError rxError);

    /**
     * The reply is nullable per annotation, while the request and error are not.
     */
    void unexpectedProtocolError(
            @NotNull SentRequestV2 sentRequest,
            @Nullable IRawReply rawReply,
            @NotNull IRawError rawProtocolError);

    boolean isStopping();
}
