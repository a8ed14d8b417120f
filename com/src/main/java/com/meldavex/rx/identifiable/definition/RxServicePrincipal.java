/*
 * Principal for a service, written as "rx-service:" followed by a UUID. Its parser is named
 * fromString.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A principal that represents a service.
 */
public class RxServicePrincipal extends RxPrincipal
{
    @NotNull
    public static final String RX_SERVICE = "rx-service:";

    /**
     * Strips the prefix and parses the rest as a UUID. A missing prefix and malformed UUID text
     * both throw IllegalArgumentException.
     */
    public static RxServicePrincipal fromString( final String identityString ) throws IllegalArgumentException
    {
        if( identityString.startsWith(RX_SERVICE) )
        {
            final String id = identityString.substring(RX_SERVICE.length());
            return new RxServicePrincipal(UUID.fromString(id));
        }
        throw new IllegalArgumentException("Invalid rx-service principal: " + identityString);
    }

    public RxServicePrincipal( @NotNull final UUID id )
    {
        super(id);
    }

    @Override
    public String getTypeName()
    {
        return RX_SERVICE;
    }
}
