/*
 * Contract for a background message exchange: start and stop it, queue outgoing objects, and poll
 * or wait for received ones.
 */
package com.meldavex.rx.xmanager.model.messages;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public interface IModelMessagePump {

    void start();

    void stop();

    boolean isStopped() throws Throwable;

    void send(Object message);

    boolean isMessage();

    @Nullable
    Object receive(long time, TimeUnit units);
}
