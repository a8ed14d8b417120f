package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * Image byte order type used for protocols like VNC and RDP to define whether an image byte order (MSB or LSB)
 */
@XmlEnum
@XmlType( name = "image-byte-order-type" )
public enum ImageByteOrderType
{

    /**
     * Indicates that MSB is used
     */
    @XmlEnumValue( "MSB" ) MSB( "MSB" ),

    /**
     * Indicates that LSB is used
     */
    @XmlEnumValue( "LSB" ) LSB( "LSB" );
    private final String name;

    /**
     * Gets all image byte order type names
     *
     * @return the array of names
     */
    @NotNull
    public static String[] getAllNames( )
    {
        // Names come out in declaration order, MSB then LSB. A new array is built on each call, so
        // callers may modify it.
        ImageByteOrderType[] types = values( );
        String[] names = new String[types.length];

        for ( int i = 0; i < names.length; i++ )
        {
            names[ i ] = types[ i ].getName( );
        }
        return names;
    }

    ImageByteOrderType( String name )
    {
        this.name = name;
    }

    /**
     * Gets the byte order type name
     *
     * @return the name
     */
    public String getName( )
    {
        return name;
    }
}
