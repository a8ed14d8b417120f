/*
 * Holds the manager listeners and delivers added and removed notifications to them. Changes to the
 * list and snapshots of it are made under a lock supplied by the owner, and each fire method
 * iterates a snapshot array, so a listener may add or remove listeners during delivery without
 * affecting the current round.
 */
package com.meldavex.rx.service.node.xsession;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SessionManagerEvents
{
    /**
     * Supplied by the owner; SessionManager passes itself, so this list shares its monitor.
     */
    private final Object lock;

    @NotNull
    private final List<SessionManagerListener> listeners = new ArrayList<>();

    public SessionManagerEvents(Object lock)
    {
        this.lock = lock;
    }

    public void addListener(SessionManagerListener listener)
    {
        synchronized (lock)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionManagerListener listener)
    {
        synchronized (lock)
        {
            listeners.remove(listener);
        }
    }

    public void fireAdded(DomainAwareSession session)
    {
        for (SessionManagerListener listener : getListeners())
        {
            listener.added(session);
        }
    }

    public void fireRemoved(DomainAwareSession session)
    {
        for (SessionManagerListener listener : getListeners())
        {
            listener.removed(session);
        }
    }

    @NotNull
    private SessionManagerListener[] getListeners()
    {
        SessionManagerListener[] ret;
        synchronized (lock)
        {
            ret = listeners.toArray(new SessionManagerListener[listeners.size()]);
        }

        return ret;
    }

}
