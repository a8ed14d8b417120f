/*
 * An immutable, serializable pair of node location and session id that identifies a session. Its
 * equality and hash code use both fields, so it can serve as a map key.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.service.node.location.NodeLocation;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Location of a session: the node it runs on and its ID.
 */
public class SessionLocation implements Serializable
{
    /**
     * As a non-transient field of a Serializable class, this must itself be serializable, or
     * writing the object fails.
     */
    @NotNull
    private final NodeLocation nodeLocation;

    @NotNull
    private final UUID sessionId;


    /**
     * Constructor.
     *
     * @param   nodeLocation    location of the node within the domain
     * @param   sessionId       ID of the session
     */
    public SessionLocation( @NotNull NodeLocation nodeLocation, @NotNull UUID sessionId )
    {
        this.nodeLocation = nodeLocation;
        this.sessionId = sessionId;
    }


    /**
     * Get the node location.
     *
     * @return  the location
     */
    @NotNull
    public NodeLocation getNodeLocation()
    {
        return nodeLocation;
    }


    /**
     * Get the ID of the RX Session.
     *
     * @return  the ID
     */
    @NotNull
    public UUID getSessionId()
    {
        return sessionId;
    }


    @Override
    @NotNull
    public String toString()
    {
        return "SessionLocation[location=" + nodeLocation + "; sessionId=" + sessionId + "]";
    }

    /**
     * Two locations are equal only when both the node location and the session id match.
     */
    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // SessionLocation.
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        final SessionLocation that = (SessionLocation) o;

        // The @NotNull fields are not checked at construction, so a null field fails here with
        // NullPointerException.
        return nodeLocation.equals( that.nodeLocation ) && sessionId.equals( that.sessionId );

    }

    @Override
    public int hashCode()
    {
        int result = nodeLocation.hashCode();
        // Combines the same two fields that equals uses, keeping the two consistent. For example,
        // node hash 2 and id hash 5 give 31 × 2 + 5 = 67.
        result = 31 * result + sessionId.hashCode();
        return result;
    }
}
