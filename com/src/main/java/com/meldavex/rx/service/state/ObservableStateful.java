/*
 * A Stateful whose state changes can be observed and awaited.
 */
package com.meldavex.rx.service.state;

public interface ObservableStateful extends Stateful {
    void addListener(StateListener listener);

    void removeListener(StateListener listener);

    void waitForShutdown();
}
