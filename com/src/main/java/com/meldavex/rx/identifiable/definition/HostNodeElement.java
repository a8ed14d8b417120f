package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.service.node.address.HostNodeListeningAddress;

import java.io.File;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element used by HostNodesFile to store information about specific/system nodes.
 *
 * @see HostNodesFile
 */
@SuppressWarnings( "UnusedDeclaration" )
@XmlType( name = HostNodeElement.LOCAL_NAME )
@XmlRootElement( name = HostNodeElement.LOCAL_NAME )
public class HostNodeElement
{
    /**
     * This one constant names the XML type, the root element and the list element inside
     * HostNodesFile. Changing it changes the file format that both classes read and write.
     */
    public static final String LOCAL_NAME = "host-node";

    /**
     * The address the host node listens on.
     */
    @XmlElement( name = "address", required = true )
    private String address;

    /**
     * The private key corresponding to the public key cert that is installed in this node(non root-node just first time or can be updated by certificate renewal process).
     * Root private key should be password protected.
     */
    @XmlElement( name = "root-private-key-file", required = true )
    private String rootPrivateKeyFile;

    /**
     * Node certificate is trusted if the public key of the certificate is signed by the root private key of host node. if the public key is signed by different root private key
     * then the certificate will be enovked.
     */
    @XmlElement( name = "node-private-key-file", required = true )
    private String nodeIdentityFile;

    /**
     * The PAM service name associated with this host node
     */
    @XmlElement( name = "pam-service-name", required = false )
    private String pamServiceName;

    /**
     * Whether this host node runs in FIPS mode
     */
    @XmlElement( name = "fips", required = false )
    private String fips;

    /**
     * Convenience function for creating a new HostNodeElement.
     *
     * @param address          The listening address
     * @param rootIdentityFile The root private key file.
     * @param nodeIdentityFile The identity file the host node uses.
     *
     * @return The created HostNodeElement.
     */
    public static HostNodeElement create( HostNodeListeningAddress address, File rootIdentityFile, File nodeIdentityFile )
    {
        // create leaves pamServiceName and fips null, and both are optional in the XML. A null
        // argument fails with NullPointerException when it is dereferenced.
        HostNodeElement element = new HostNodeElement( );
        // The abbreviated form of the address is stored, not the full listening address.
        element.setAddress( address.getAbbreviatedAddress( ) );
        // File.getPath keeps the path string as the File was built, so a relative path is stored
        // relative.
        element.setRootPrivateKeyFile( rootIdentityFile.getPath( ) );
        element.setNodeIdentityFile( nodeIdentityFile.getPath( ) );
        return element;
    }

    /**
     * The address for the host node.
     *
     * @return The host address.
     *
     * @see HostNodeListeningAddress
     */
    public String getAddress( )
    {
        return address;
    }

    public void setAddress( String address )
    {
        this.address = address;
    }

    /**
     * The path of the file containing the private key for the host node.
     * The host node will use the file to retrieve its private key.
     *
     * @return The path for the private key file.
     */
    public String getRootPrivateKeyFile( )
    {
        return rootPrivateKeyFile;
    }

    public void setRootPrivateKeyFile( String privateKeyFile )
    {
        this.rootPrivateKeyFile = privateKeyFile;
    }

    public String getNodeIdentityFile( )
    {
        return nodeIdentityFile;
    }

    public void setNodeIdentityFile( String nodeIdentityFile )
    {
        this.nodeIdentityFile = nodeIdentityFile;
    }

    /**
     * The service name that the PAM library authenticates against
     *
     * @return Services name
     */
    public String getPamServiceName( )
    {
        return pamServiceName;
    }

    public void setPamServiceName( String pamServiceName )
    {
        this.pamServiceName = pamServiceName;
    }

    /**
     * FIPS mode is kept as a string, not a boolean, and it is null when unset. Interpreting the
     * string is left to the caller.
     */
    public String getFips( )
    {
        return fips;
    }

    public void setFips( String fips )
    {
        this.fips = fips;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null || getClass( ) != obj.getClass( ) )
        {
            return false;
        }

        HostNodeElement that = ( HostNodeElement ) obj;

        // Each field is compared in a null-safe way, so two nulls count as equal. fips is compared
        // as a string, so values that differ only in letter case are unequal.
        return !( address != null ? !address.equals( that.address ) : that.address != null ) && !( nodeIdentityFile != null ? !nodeIdentityFile.equals( that.nodeIdentityFile ) : that.nodeIdentityFile != null ) && !( pamServiceName != null ? !pamServiceName.equals( that.pamServiceName ) : that.pamServiceName != null ) && !( fips != null ? !fips.equals( that.fips ) : that.fips != null ) && !( rootPrivateKeyFile != null ? !rootPrivateKeyFile.equals( that.rootPrivateKeyFile ) : that.rootPrivateKeyFile != null );
    }

    @Override
    public int hashCode( )
    {
        // This hashes the same five fields that equals compares, and a null field adds 0. Keep the
        // two methods in step when adding a field.
        int result = address != null ? address.hashCode( ) : 0;
        result = 31 * result + ( rootPrivateKeyFile != null ? rootPrivateKeyFile.hashCode( ) : 0 );
        result = 31 * result + ( nodeIdentityFile != null ? nodeIdentityFile.hashCode( ) : 0 );
        result = 31 * result + ( pamServiceName != null ? pamServiceName.hashCode( ) : 0 );
        result = 31 * result + ( fips != null ? fips.hashCode( ) : 0 );
        return result;
    }
}
