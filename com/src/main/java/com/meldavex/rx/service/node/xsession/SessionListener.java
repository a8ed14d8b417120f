package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.session.SessionState;

/**
 * Listener for {@link DomainAwareSession} events.
 *
 */
public interface SessionListener
{
    /**
     * Indicate that the session changed state.
     *
     * @param   sessionState                new state of the {@link DomainAwareSession}
     */
    void stateChanged( SessionState sessionState );

}
