/*
 * Sends a session state change to every SessionListener held by the inherited
 * AbstractListenerList, one after another on the calling thread.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.session.AbstractListenerList;
import com.meldavex.rx.session.SessionState;

/**
 * Listeners to be notified when the state of the {@link DomainAwareSession}
 * changes.
 *
 */
public class SessionListenerList extends AbstractListenerList<SessionListener>
{
    /**
     * Notify all listeners of the specified state change.
     *
     * @param   sessionState            new state of the {@link com.meldavex.rx.service.node.xsession.DomainAwareSession}
     */
    void fireStateChanged( SessionState sessionState )
    {
            // If a listener throws, the listeners after it are not notified and the exception
            // reaches the caller of fireStateChanged.
            for ( SessionListener listener : getListeners() )
            {
                listener.stateChanged( sessionState );
            }
    }

}
