package com.meldavex.rx.service.node;

/**
 * Interface to control attempts to connect to the domain.
 */
public interface DomainConnectionManager
{
    /**
     * Requests that the connection to the domain be scheduled immediately.
     */
    void scheduleConnectNow();
}
