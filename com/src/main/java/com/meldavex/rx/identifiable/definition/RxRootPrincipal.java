/*
 * Principal for a root entity, written as "rx-root:" followed by a UUID.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A principal that represents a root entity.
 */
public class RxRootPrincipal extends RxPrincipal
{
    public static final String RX_ROOT = "rx-root:";

    /**
     * Strips the prefix and parses the rest. Malformed UUID text also throws
     * IllegalArgumentException from UUID.fromString, so callers see one exception type for both
     * failures.
     */
    public static RxRootPrincipal fromIdentityString( final String identityString ) throws IllegalArgumentException
    {
        if( identityString.startsWith(RX_ROOT) )
        {
            final String id = identityString.substring(RX_ROOT.length());
            return new RxRootPrincipal(UUID.fromString(id));
        }
        throw new IllegalArgumentException("Invalid rx-root principal: " + identityString);
    }

    public RxRootPrincipal( @NotNull final UUID id )
    {
        super(id);
    }

    @Override
    public String getTypeName()
    {
        return RX_ROOT;
    }
}
