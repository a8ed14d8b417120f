/*
 * Holds the persisted settings of one node on top of the identity kept by
 * AbstractIdentifiableModel: a host-and-port string, whether the node takes part, a performance
 * factor and a string of alternate addresses. Each setter writes its field only when the new value
 * differs, then fires a change for the matching Property constant with the old and new values, so
 * bound views see each real change once. equals requires super.equals to agree and then compares
 * all four fields, and hashCode folds in the same fields.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A node definition is configuration information for a node.  These are persisted
 * inside the database, and may either have no corresponding NodeInstance, or
 * a corresponding NodeInstance that is currently offline.
 */
public class NodeDefinition
    extends AbstractIdentifiableModel
{
    /**
     * Property keys passed to firePropertyChange; each string name matches its field and accessor
     * pair, e.g. "hostAndPort" for getHostAndPort and setHostAndPort.
     */
    public static final Property<NodeDefinition, String> HOST_AND_PORT =
        Property.get( NodeDefinition.class, String.class, "hostAndPort" );

    public static final Property<NodeDefinition, Boolean> PARTICIPATION_ENABLED =
        Property.get( NodeDefinition.class, Boolean.class, "participationEnabled" );

    public static final Property<NodeDefinition, Integer> PERFORMANCE_FACTOR =
        Property.get( NodeDefinition.class, Integer.class, "performanceFactor" );

    public static final Property<NodeDefinition, String> ALTERNATE_ADDRESSES =
        Property.get( NodeDefinition.class, String.class, "alternateAddresses" );

    /**
     * Bounds for the performance factor, 0 to 20 inclusive; setPerformanceFactor stores whatever
     * int it is given, so any range check happens wherever these constants are used.
     */
    public static final int PERFORMANCE_FACTOR_MAX = 20;
    public static final int PERFORMANCE_FACTOR_MIN = 0;

    private String hostAndPort;
    private boolean participationEnabled;
    private int performanceFactor;
    private String alternateAddresses;

    /**
     * Create a new NodeDefinition.
     *
     * @param id The unique identifier for this definition.
     */
    public NodeDefinition( final UUID id )
    {
        super( id );
    }

    public final String getHostAndPort()
    {
        return hostAndPort;
    }

    public final void setHostAndPort( final String hostAndPort )
    {
        // The comparison goes through the inherited two-argument equals helper rather than ==; the
        // field is written and an event fired only when that helper reports a difference.
        if( !equals( this.hostAndPort, hostAndPort ) )
        {
            // The old value is saved before the assignment so the event can carry both the
            // previous and the new value.
            final String temp = this.hostAndPort;
            this.hostAndPort = hostAndPort;
            firePropertyChange( HOST_AND_PORT, temp, this.hostAndPort );
        }
    }

    public final boolean isParticipationEnabled()
    {
        return participationEnabled;
    }

    public final void setParticipationEnabled( final boolean participationEnabled )
    {
        if( this.participationEnabled != participationEnabled )
        {
            final boolean temp = this.participationEnabled;
            this.participationEnabled = participationEnabled;
            firePropertyChange( PARTICIPATION_ENABLED, temp, this.participationEnabled );
        }
    }

    public final int getPerformanceFactor()
    {
        return performanceFactor;
    }

    public final void setPerformanceFactor( final int performanceFactor )
    {
        if( this.performanceFactor != performanceFactor )
        {
            final int temp = this.performanceFactor;
            this.performanceFactor = performanceFactor;
            firePropertyChange( PERFORMANCE_FACTOR, temp, this.performanceFactor );
        }
    }

    public final String getAlternateAddresses()
    {
        return alternateAddresses;
    }

    public final void setAlternateAddresses( final String alternateAddresses )
    {
        if( !equals( this.alternateAddresses, alternateAddresses ) )
        {
            final String temp = this.alternateAddresses;
            this.alternateAddresses = alternateAddresses;
            firePropertyChange( ALTERNATE_ADDRESSES, temp, this.alternateAddresses );
        }
    }

    @Override
    public boolean equals( @Nullable final Object o )
    {
        if( this == o )
        {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain NodeDefinition, which keeps equals symmetric.
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        if( !super.equals( o ) )
        {
            return false;
        }

        final NodeDefinition that = (NodeDefinition)o;

        // The two strings are compared null-safely: both null counts as equal, exactly one null as
        // different.
        return participationEnabled == that.participationEnabled &&
               performanceFactor == that.performanceFactor &&
               !( hostAndPort != null ? !hostAndPort.equals( that.hostAndPort ) : that.hostAndPort != null ) &&
               !( alternateAddresses != null ? !alternateAddresses.equals( that.alternateAddresses )
                                             : that.alternateAddresses != null );
    }

    @Override
    public int hashCode()
    {
        // This is the usual multiply-by-31 fold over the same fields equals compares. For example,
        // with both strings null, enabled true and factor 5, the last two steps give 31*(31*h + 1)
        // + 5, where h is the value after the strings.
        int result = super.hashCode();
        result = 31 * result + ( hostAndPort != null ? hostAndPort.hashCode() : 0 );
        result = 31 * result + ( alternateAddresses != null ? alternateAddresses.hashCode() : 0 );
        result = 31 * result + ( participationEnabled ? 1 : 0 );
        result = 31 * result + performanceFactor;
        return result;
    }
}
