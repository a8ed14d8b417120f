/*
 * Holds a PAM service name as an observable bean property that starts as an empty string and fires
 * SERVICE_NAME only on a real change; equality and hash code depend on the name alone.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration information for a PAM configuration.
 */
public class PamConfiguration
    extends AbstractBean
{
    public static final Property<PamConfiguration, String> SERVICE_NAME =
        Property.get( PamConfiguration.class, String.class, "serviceName" );

    private String serviceName;

    /**
     * Create a new PAM configuration.
     */
    public PamConfiguration()
    {
        serviceName = "";
    }

    public final String getServiceName()
    {
        return serviceName;
    }

    public final void setServiceName( final String serviceName )
    {
        // The field is written and an event fired only when the inherited helper reports a
        // difference, and the event carries the previous name as the old value.
        if( !equals( this.serviceName, serviceName ) )
        {
            final String temp = this.serviceName;
            this.serviceName = serviceName;
            firePropertyChange( SERVICE_NAME, temp, this.serviceName );
        }
    }

    @Override
    public boolean equals( @Nullable final Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        final PamConfiguration that = (PamConfiguration)o;

        // Equality compares only serviceName, null-safely, and ignores whatever AbstractBean
        // holds. hashCode below uses the same field, so equal objects hash alike, and a null name
        // hashes to 0.
        return !( serviceName != null ? !serviceName.equals( that.serviceName ) : that.serviceName != null );
    }

    @Override
    public int hashCode()
    {
        return serviceName != null ? serviceName.hashCode() : 0;
    }
}
