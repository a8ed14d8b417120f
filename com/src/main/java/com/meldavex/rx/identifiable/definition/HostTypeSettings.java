package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Top level element for the host-type file.
 *
 * @see HostTypeSettings
 * @see SshGroup
 * @see SshSession
 */
@XmlType( name = HostTypeSettings.LOCAL_NAME )
@XmlRootElement( name = HostTypeSettings.LOCAL_NAME )
public class HostTypeSettings extends Settings
{
    /**
     * This name is used as both the XML type name and the root element name of the host-type file.
     */
    public static final String LOCAL_NAME = "host-type-settings";

    /**
     * Host type used for this Settings instance.
     */
    @XmlElement
    private HostTypeElement hostType;

    /**
     * Creates one {@link HostTypeSettings} with a system ACL for each default {@link HostTypeElement}
     *
     * @return the list of new {@link HostTypeSettings}
     */
    public static List< HostTypeSettings > createDefaults( )
    {
        List< HostTypeSettings > settingsList = new ArrayList< HostTypeSettings >( );
        List< HostTypeElement > elements = HostTypeElement.createDefaults( );
        for ( HostTypeElement element : elements )
        {
            // createSystemWithR is called once per element, so each default settings object gets
            // its own ACL instance.
            settingsList.add( create( RxAclElement.createSystemWithR( ), element ) );
        }
        return settingsList;
    }

    /**
     * Creates {@link HostTypeSettings} with the given attributes
     *
     * @param acl         the {@link RxAclElement}
     * @param hostType    the {@link HostTypeElement}
     *
     * @return the new settings
     */
    public static HostTypeSettings create( RxAclElement acl, HostTypeElement hostType )
    {
        HostTypeSettings settings = new HostTypeSettings( );
        settings.setAcl( acl );
        // New settings start at version 0 and are stamped with the current time. Two calls to
        // create therefore usually differ in lastModified.
        settings.setVersion( 0 );
        settings.setLastModified( System.currentTimeMillis( ) );
        settings.setDeleted( false );
        settings.setElement( hostType );
        return settings;
    }

    @Override
    public UUID getId( )
    {
        // The id is stored on the host type element, not on the settings, so replacing the element
        // through setElement also changes the id. Calling this before an element is set throws
        // NullPointerException.
        return hostType.getId();
    }

    /**
     * Sets the system settings id which must be unique across element types.
     *
     * @param id the settings id
     */
    @Override
    public void setId( UUID id )
    {
        // This writes through to the element, so the element must already be set. create sets it
        // last, after the other fields.
        hostType.setId( id );
    }

    @Override
    public HostTypeElement getElement( )
    {
        return hostType;
    }

    public void setElement( HostTypeElement hostType )
    {
        this.hostType = hostType;
    }

    @Override
    public boolean equals( @Nullable Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass( ) != o.getClass( ) )
        {
            return false;
        }

        if ( !super.equals( o ) )
        {
            return false;
        }

        HostTypeSettings that = ( HostTypeSettings ) o;

        // A null host type equals only another null host type. The inherited fields are compared
        // by super.equals above.
        return !( hostType != null ? !hostType.equals( that.hostType ) : that.hostType != null );
    }

    @Override
    public int hashCode( )
    {
        int result = super.hashCode( );
        result = 31 * result + ( hostType != null ? hostType.hashCode( ) : 0 );
        return result;
    }
}
