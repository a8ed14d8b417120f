package com.meldavex.rx.identifiable.repository.clients;

import java.io.Closeable;

public interface Subscription extends Closeable {
    /**
     * Redeclared without IOException, so callers need no try/catch.
     */
    @Override
    void close();

    /**
     * Ensures that all pending repository updates have been pushed out to the sink.
     */
    void synchronize();
}
