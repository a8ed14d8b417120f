package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * A connection request awaiting a decision: either accept it or refuse it. accept may return null.
 */
interface PendingConnection {
    
    /**
     * Accept the pending connection request by creating the resulting {@link NioChannel}.
     * @param executor - the executor which should be used for processing
     */
    @Nullable
    NioChannel accept(NioExecutor executor) throws IOException;
    
    void refuse();
}
