package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * The different alghorithms for key exchange supported by the SSH-java library.
 *
 * @see AlgorithmType
 * @see SshGroup
 * @see SshSession
 */
@XmlEnum
@XmlType( name = "kex-type" )
public enum KexType implements AlgorithmType< KexType >
{

    /**
     * SHA-2-based Elliptic Curve Diffie-Hellman (ECDH) key agreement protocol (known as ECDH-SHA-2/ECMQV), with the NIST P-521 curve, FIPS mode FIPS
     */
    @XmlEnumValue( "ecdh-sha2-nistp521" ) ELLIPTIC_CURVE_DH_SHA2_NISTP521( "ecdh-sha2-nistp521", true, true, "ecdh-sha2-nistp521", "Ecdh-Sha2-Nistp521" ),
    /**
     * SHA-2-based Elliptic Curve Diffie-Hellman (ECDH) key agreement protocol (known as ECDH-SHA-2/ECMQV), with the NIST P-384 curve, FIPS mode FIPS. Enabled by default
     */
    @XmlEnumValue( "ecdh-sha2-nistp384" ) ELLIPTIC_CURVE_DH_SHA2_NISTP384( "ecdh-sha2-nistp384", true, true, "ecdh-sha2-nistp384", "Ecdh-Sha2-Nistp384" ),
    /**
     * SHA-2-based Elliptic Curve Diffie-Hellman (ECDH) key agreement protocol (known as ECDH-SHA-2/ECMQV), with the NIST P-256 curve, FIPS mode FIPS. Enabled by default
     */
    @XmlEnumValue( "ecdh-sha2-nistp256" ) ELLIPTIC_CURVE_DH_SHA2_NISTP256( "ecdh-sha2-nistp256", true, true, "ecdh-sha2-nistp256", "Ecdh-Sha2-Nistp256" ),
    /**
     * SHA-2-based Diffie-Hellman (DH) key agreement protocol, FIPS mode FIPS.  Enabled by default
     */
    @XmlEnumValue( "diffie-hellman-group-exchange-sha256" ) DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256( "diffie-hellman-group-exchange-sha256", true, true, "diffie-hellman-group-exchange-sha256", "Diffie-Hellman-Group-Exchange-Sha256" ),
    /**
     * SHA-1-based Diffie-Hellman (DH) key agreement protocol, FIPS mode FIPS. Enabled by default
     */
    @XmlEnumValue( "diffie-hellman-group-exchange-sha1" ) DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1( "diffie-hellman-group-exchange-sha1", true, true, "diffie-hellman-group-exchange-sha1", "Diffie-Hellman-Group-Exchange-Sha1" ),
    /**
     * 1024-bit, SHA-1-based Diffie-Hellman (DH) key agreement protocol. Disabled by default (not for FIPS mode).
     */
    @XmlEnumValue( "diffie-hellman-group1-sha1" ) DIFFIE_HELLMAN_GROUP1_SHA1( "diffie-hellman-group1-sha1", false, false, "diffie-hellman-group1-sha1", "Diffie-Hellman-Group1-Sha1" ),
    /**
     * 2048-bit, SHA-1-based Diffie-Hellman (DH) key agreement protocol, FIPS mode FIPS. Enabled by default
     */
    @XmlEnumValue( "diffie-hellman-group14-sha1" ) DIFFIE_HELLMAN_GROUP14_SHA1( "diffie-hellman-group14-sha1", true, true, "diffie-hellman-group14-sha1", "Diffie-Hellman-Group14-Sha1" );

    private final String name;
    private final boolean fips;
    private final boolean enabledByDefault;
    private final String reflectionName;
    private final String hummingbirdName;

    /**
     * Get a list of the supported, enabled algorithm list.
     *
     * @return The list of all supported algorithms.
     */
    public static List< KexType > getDefaultList( )
    {
        // Every constant's name must appear in this string, or the loop throws. When adding a
        // constant, add its name here too.
        String sshJavaAlgorithms = "diffie-hellman-group-exchange-sha256,diffie-hellman-group-exchange-sha1,diffie-hellman-group14-sha1,diffie-hellman-group1-sha1" + ",ecdh-sha2-nistp256,ecdh-sha2-nistp384,ecdh-sha2-nistp521";
        String[] algArray = sshJavaAlgorithms.split( "," );
        KexType[] enumValues = KexType.values( );
        List< KexType > result = new ArrayList< KexType >( algArray.length );
        // The result follows the enum's declaration order, not this string's order, so the list
        // starts with ELLIPTIC_CURVE_DH_SHA2_NISTP521. The result holds all seven values,
        // including DIFFIE_HELLMAN_GROUP1_SHA1, whose enabledByDefault is false.
        for ( KexType kexType : enumValues )
        {
            boolean found = false;
            for ( String algorithm : algArray )
            {
                // The match is exact and case-sensitive, so "ECDH-SHA2-NISTP256" would not match.
                if ( kexType.getName( ).equals( algorithm ) )
                {
                    result.add( kexType );
                    found = true;
                    break;
                }
            }
            if ( !found )
            {
                // This runs while building the list, so a missing name fails every call to
                // getDefaultList, not only the lookup of that one value.
                throw new IllegalStateException( "No SSH-java algorithm matches this RXA algorithm: " + kexType.getName( ) );
            }
        }

        return result;
    }

    /**
     * Get a map of reflection names for all algorithms.
     * <p/>
     * The map key is the algorithm name reported via the auth algorithm API, and the value is the implementation's KexType.
     *
     * @return The map of all supported algorithms and their KexType.
     */
    public static Map< String, KexType > getReflectionNames( )
    {
        Map< String, KexType > map = new HashMap< String, KexType >( );
        for ( KexType kexType : values( ) )
        {
            // A null reflection name is skipped. If two constants share a reflection name, the
            // later one in declaration order replaces the earlier one in the map.
            if ( kexType.getReflectionName( ) != null )
            {
                map.put( kexType.getReflectionName( ), kexType );
            }
        }
        return map;
    }

    /**
     * Get a map of hummingbird names for all algorithms.
     * <p/>
     * The map key is the algorithm name used in the Hummingbird settings files, and the value is the implementation's KexType. This function is useful when
     * translating from the old settings format.
     *
     * @return The map of all supported algorithms and their KexType.
     */
    public static Map< String, KexType > getHummingbirdNames( )
    {
        Map< String, KexType > map = new HashMap< String, KexType >( );
        for ( KexType kexType : values( ) )
        {
            // The keys are the mixed-case forms, such as "Ecdh-Sha2-Nistp256", and lookups are
            // case-sensitive. Lower-case names are found through getReflectionNames instead.
            if ( kexType.getHummingbirdName( ) != null )
            {
                map.put( kexType.getHummingbirdName( ), kexType );
            }
        }
        return map;
    }

    /**
     * The enabled argument is stored as enabledByDefault. It is not the current runtime state.
     */
    KexType( String name, boolean fips, boolean enabled, String reflectionName, String hummingbirdName )
    {
        this.name = name;
        this.fips = fips;
        this.enabledByDefault = enabled;
        this.reflectionName = reflectionName;
        this.hummingbirdName = hummingbirdName;
    }


    @NotNull
    @Override
    public KexType getEnumValue( )
    {
        return this;
    }

    @Override
    public String getName( )
    {
        return name;
    }

    @Override
    public boolean isFips( )
    {
        // isEnabledByDefault combines this with the default flag. DIFFIE_HELLMAN_GROUP1_SHA1 is
        // off in both modes, and every other value is on in both modes, because each one is both
        // FIPS and enabled by default.
        return fips;
    }

    /**
     * Not all Java SSH algorithms are enabled by default.
     *
     * @param fipsMode Whether the SSH connection is in FIPS mode.
     *
     * @return Whether this algorithm is enabled by default/fips.
     */
    public boolean isEnabledByDefault( boolean fipsMode )
    {
        // Just this function is required for SSH-java, but use isFips too anyway.
        return enabledByDefault && ( !fipsMode || isFips( ) );
    }

    /**
     * Gets the algorithm name as reported by the auth/kex API.
     *
     * @return String reflectionName
     */
    public String getReflectionName( )
    {
        return reflectionName;
    }

    /**
     * Used for translating between the old Hummingbird names and this enum.
     *
     * @return String hummingbirdName
     */
    public String getHummingbirdName( )
    {
        return hummingbirdName;
    }


    /**
     * @return The name for the enum value
     */
    @Override
    public String toString( )
    {
        // Unlike HostAuthType, this returns the single algorithm name, which is the same as
        // getName.
        return name;
    }

}
