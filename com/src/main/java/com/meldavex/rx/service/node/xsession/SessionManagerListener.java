/*
 * Callbacks a SessionManager fires when a session enters or leaves its map.
 */
package com.meldavex.rx.service.node.xsession;

public interface SessionManagerListener
{
    void added(DomainAwareSession session);

    void removed(DomainAwareSession session);
}
