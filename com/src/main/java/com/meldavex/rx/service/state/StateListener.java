/*
 * Callback receiving each new State that a StatefulObject enters.
 */
package com.meldavex.rx.service.state;

public interface StateListener {
    void stateChanged(State state);
}
