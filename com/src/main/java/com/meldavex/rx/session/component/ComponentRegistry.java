/*
 * Tracks components so that they can be shut down together.
 */
package com.meldavex.rx.session.component;

public interface ComponentRegistry {
    void add(Component component);
    void remove(Component component);
}
