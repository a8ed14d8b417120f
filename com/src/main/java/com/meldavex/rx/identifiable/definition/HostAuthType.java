package com.meldavex.rx.identifiable.definition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * The different user authentication algorithms supported by the SSH-java library.
 *
 * @see AlgorithmType
 * @see SshGroup
 * @see SshSession
 */
@XmlEnum
@XmlType(name = "host-auth-type")
public enum HostAuthType implements AlgorithmType<HostAuthType>
{
    /**
     * Simply check if the host's public key is present in the acl file (not defined as an algorithm in RFC 4252).
     */
    @XmlEnumValue("ssh-pub-key") SSH_PUBLIC_KEY("ssh-pub-key", "ssh-pub-key",
            "ecdsa-sha2-nistp521,ecdsa-sha2-nistp384,ecdsa-sha2-nistp256,rsa-sha2-512,rsa-sha2-256,ssh-rsa-sha2-256@meldavex.com,ssh-rsa,ssh-dss"),
    /**
     * Check if one of the host's x509 certificates is present in the cert cache file.
     */
    @XmlEnumValue("x509-cert") X509_CERTIFICATE("x509-cert", "x509-cert", "x509v3-rsa2048-sha256,x509v3-sign-rsa,x509v3-sign-dss,x509v3-ssh-rsa,x509v3-ssh-dss");

    /**
     * These prefixes alone decide the mapping in getReflectionNames. "ssh-pub-key" starts with
     * "ssh" and maps to SSH_PUBLIC_KEY, and "x509v3-sign-dss" starts with "x509" and maps to
     * X509_CERTIFICATE.
     */
    private static final String SSH_PREFIX = "ssh";
    private static final String X509_PREFIX = "x509";

    private final String name;
    private final String reflectionName;
    private final String algorithmNames;

    /**
     * Get the default, supported, enabled algorithm list.
     *
     * @return The list of default algorithms.
     */
    public static List<HostAuthType> getDefaultList( )
    {
        // The order is fixed, with SSH before X509. Arrays.asList gives a fixed-size list, so add
        // or remove throws UnsupportedOperationException.
        return Arrays.asList( SSH_PUBLIC_KEY, X509_CERTIFICATE );
    }

    /**
     * Get a map of reflection names for all algorithms.
     * <p/>
     * The map key is the algorithm name reported via the auth algorithm API, and the value is the implementation's HostAuthType.
     *
     * @return The map of all supported algorithms and their HostAuthType.
     */
    public static Map<String, HostAuthType> getReflectionNames( )
    {
        // RFC 4252 SSH names (second and third parameters) are the same for now.
        List<String> allAlgorithms = Arrays.asList( "ssh-rsa", "ssh-dss", "ssh-pub-key", "x509v3-sign-rsa", "x509v3-sign-dss", "x509-cert" );
        Map<String, HostAuthType> map = new HashMap< String, HostAuthType >( );
        for ( String algorithm : allAlgorithms )
        {
            // A name matching neither prefix is dropped without any error, so a new name needs one
            // of these prefixes to appear in the map.
            if ( algorithm.startsWith( SSH_PREFIX ) )
            {
                map.put( algorithm, HostAuthType.SSH_PUBLIC_KEY );
            }
            else if ( algorithm.startsWith( X509_PREFIX ) )
            {
                map.put( algorithm, HostAuthType.X509_CERTIFICATE );
            }
        }
        return map;
    }

    HostAuthType( String name, String reflectionName, String algorithmNames )
    {
        this.name = name;
        this.reflectionName = reflectionName;
        this.algorithmNames = algorithmNames;
    }


    @NotNull
    @Override
    public HostAuthType getEnumValue( )
    {
        return this;
    }

    @Override
    public String getName( )
    {
        return name;
    }

    /**
     * Because this always returns true, isEnabledByDefault returns true for both values in both
     * FIPS and non-FIPS mode.
     */
    @Override
    public boolean isFips( )
    {
        // All the algorithms Java supports are FIPS algs.
        return true;
    }

    /**
     * Not all Java SSH algorithms are enabled by default.
     *
     * @param fipsMode Whether the SSH connection is in FIPS mode.
     *
     * @return Whether this algorithm is enabled by default.
     */
    public boolean isEnabledByDefault( boolean fipsMode)
    {
        // Just this function is required for SSH-java, but use isFips too anyway.
        return (! fipsMode ) || isFips();
    }

    /**
     * Gets the algorithm name as reported by the auth/host API.
     *
     * @return reflection name for the algorithm
     */
    public String getReflectionName( )
    {
        return reflectionName;
    }

   /**
     * @return The comma separated algorithm names covered by this enum value.
     */
    @Override
    public String toString( )
    {
        // This returns the algorithm list, not the name. String conversion of SSH_PUBLIC_KEY
        // therefore gives the eight comma-separated algorithms, and getName is the way to get
        // "ssh-pub-key".
        return algorithmNames;
    }
}
