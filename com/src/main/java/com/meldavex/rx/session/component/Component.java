/*
 * Contract for anything a component registry can stop through shutdown.
 */
package com.meldavex.rx.session.component;

public interface Component {
    void shutdown();
}
