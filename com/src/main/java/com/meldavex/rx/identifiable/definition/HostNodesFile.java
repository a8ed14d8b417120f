package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top level element for the specific/system host nodes file. It only contains an array of HostNodeElements.
 *
 * @see HostNodeElement
 * @see AclFile
 */
@XmlType( name = HostNodesFile.LOCAL_NAME )
@XmlRootElement( name = HostNodesFile.LOCAL_NAME )
public class HostNodesFile
{
    public static final String LOCAL_NAME = "host-nodes-file";
    public static final String VERSION_ATTRIBUTE_NAME = "version";

    /**
     * The version is required in the XML. create always sets it, but an object built another way
     * can still hold null.
     */
    @XmlAttribute( name = HostNodesFile.VERSION_ATTRIBUTE_NAME, required = true )
    private String version;

    /**
     * Create a HostNodesFile with version set to the RXA product version (that of the SettingsFile).
     *
     * @return The new HostNodesFile.
     */
    public static HostNodesFile create( )
    {
        // The version comes from SettingsFile, so host node files carry the same version as the
        // settings file.
        return create( SettingsFile.getProductVersion( ) );
    }

    /**
     * Creates a HostNodesFile with the given version.
     *
     * @param version The version to set on the file.
     *
     * @return The new HostNodesFile.
     */
    public static HostNodesFile create( String version )
    {
        HostNodesFile element = new HostNodesFile( );
        element.setVersion( version );
        return element;
    }

    /**
     * Create a default host nodes file. It has the latest version, but no host nodes in it. The default is to have no nodes.
     *
     * @return The default host nodes file.
     */
    public static HostNodesFile createDefault( )
    {
        return create( );
    }

    /**
     * The list is final and initialised here, so it is never null. A file with no host-node
     * elements yields an empty list.
     */
    @NotNull
    @XmlElement( name = HostNodeElement.LOCAL_NAME, required = false )
    private final List< HostNodeElement > nodes = new ArrayList< HostNodeElement >( );

    public String getVersion( )
    {
        return version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    @NotNull
    public List< HostNodeElement > getNodes( )
    {
        // This returns the field itself, so changes the caller makes to the list change this
        // file's contents.
        return nodes;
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

        HostNodesFile that = ( HostNodesFile ) o;

        // List equality depends on order, so the same nodes in a different order make two files
        // unequal.
        return nodes.equals( that.nodes ) && !( version != null ? !version.equals( that.version ) : that.version != null );
    }

    @Override
    public int hashCode( )
    {
        int result = version != null ? version.hashCode( ) : 0;
        result = 31 * result + nodes.hashCode( );
        return result;
    }
}
