/*
 * Models a principal identified only by a UUID and written as a type prefix followed by that UUID,
 * such as "rx-root:" plus the id. fromIdentityString picks a subclass parser by prefix, and
 * getIdentityString rebuilds the same text from getTypeName, so the two round-trip for the
 * subclasses shown. Equality and hashing use only the id and the runtime class, and the
 * isSystemUser-style checks rely on that when comparing against shared constants.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.security.Principal;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class RxPrincipal implements Principal, Serializable
{
    /**
     * Prefixes are tried in order and the whole string is passed on to the matching parser. Text
     * with no known prefix throws IllegalArgumentException, and a null argument fails at the first
     * startsWith call.
     */
    public static RxPrincipal fromIdentityString( final String identityString ) throws IllegalArgumentException
    {
        if( identityString.startsWith("rx-domain:") )
            return RxDomainPrincipal.fromIdentityString(identityString);
        if( identityString.startsWith("rx-node:") )
            return RxNodePrincipal.fromIdentityString(identityString);
        if( identityString.startsWith(RxUserPrincipal.RX_USER) )
            return RxUserPrincipal.fromIdentityString(identityString);
        if( identityString.startsWith("rx-group:") )
            return RxGroupPrincipal.fromIdentityString(identityString);
        if( identityString.startsWith(RxRootPrincipal.RX_ROOT) )
            return RxRootPrincipal.fromIdentityString(identityString);

        throw new IllegalArgumentException("Invalid principal: " + identityString);
    }

    protected RxPrincipal( @NotNull final UUID id )
    {
        this.id = id;
    }

    /**
     * Returns the bare UUID text, without the type prefix that toString adds.
     */
    @Override
    public String getName()
    {
        return id.toString();
    }

    @NotNull
    public UUID getId()
    {
        return id;
    }

    public boolean isSystemUser()
    {
        return equals(RxUserPrincipal.SYSTEM_USER_PRINCIPAL);
    }

    public boolean isAdminGroup()
    {
        return equals(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
    }

    public boolean isEveryoneGroup()
    {
        return equals(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL);
    }

    /**
     * Requires an exact class match, so an equal UUID held by a different subclass compares
     * unequal.
     */
    @Override
    public boolean equals( final Object o )
    {
        if( this == o )
            return true;
        if( o == null || getClass() != o.getClass() )
            return false;
        RxPrincipal that = (RxPrincipal)o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    public abstract String getTypeName();

    public final String getIdentityString()
    {
        return getTypeName() + id;
    }

    @Override
    public String toString()
    {
        return getIdentityString();
    }

    @SuppressWarnings( "FieldCanBeLocal" )
    @NotNull
    protected final UUID id;
}
