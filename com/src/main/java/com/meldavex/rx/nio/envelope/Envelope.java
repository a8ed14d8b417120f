/*
 * Contract for messages that are reference counted through addRef and release, and that can mark a
 * shutdown.
 */
package com.meldavex.rx.nio.envelope;

public interface Envelope {
    void addRef();

    void release();

    boolean isShutdown();
}
