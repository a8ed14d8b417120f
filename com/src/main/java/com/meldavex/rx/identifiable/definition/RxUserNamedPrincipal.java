/*
 * Extends RxUserPrincipal with a fixed user name. Instances come from the constructor or from
 * fromIdentityString. fromIdentityString keeps only the id that the base class parses and pairs it
 * with the given name. The class adds no equals or hashCode of its own, so the base versions apply
 * unchanged.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A user principal that also carries the user's name. Equality and hashing stay those of
 * RxUserPrincipal, by id only, so a named and an unnamed principal of one user are equal.
 */
@EqualsAndHashCodeDetectorPragma( skipEquals = true, skipHashCode = true )
public class RxUserNamedPrincipal extends RxUserPrincipal
{
    /**
     * Parses the identity string as RxUserPrincipal.fromIdentityString does and attaches the name.
     */
    public static RxUserNamedPrincipal fromIdentityString( final String identityString, @NotNull final String userName )
        throws IllegalArgumentException
    {
        // Any IllegalArgumentException from parsing passes straight out; the parsed principal is
        // used only for its id and then dropped.
        return new RxUserNamedPrincipal(RxUserPrincipal.fromIdentityString(identityString).getId(), userName);
    }

    @NotNull
    private final String userName;

    public RxUserNamedPrincipal( @NotNull final UUID id, @NotNull final String userName )
    {
        super(id);
        // The field is final, so the name is fixed once the principal is built.
        this.userName = userName;
    }

    /**
     * Returns the user's name rather than the UUID text.
     */
    @Override
    public String getUserName()
    {
        return userName;
    }
}
