/*
 * A handle that lets a running service be asked to shut down.
 */
package com.meldavex.rx.service;

public interface ServiceControl {
    void shutdown() throws InterruptedException;
}
