/*
 * User principals written as "rx-user:" followed by a UUID, with three fixed users exposed as
 * shared constants. The base class compares against SYSTEM_USER_PRINCIPAL in isSystemUser, and
 * toString labels each of the three fixed users by its id.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCodeDetectorPragma( skipEquals = true, skipHashCode = true )
public class RxUserPrincipal extends RxPrincipal
{
    public static final String RX_USER = "rx-user:";

    public static RxUserPrincipal fromIdentityString( final String identityString )
        throws IllegalArgumentException
    {
        if( identityString.startsWith(RX_USER) )
        {
            final String id = identityString.substring(RX_USER.length());
            return new RxUserPrincipal(UUID.fromString(id));
        }
        throw new IllegalArgumentException("Invalid rx-user principal: " + identityString);
    }

    public RxUserPrincipal( @NotNull final UUID id )
    {
        super(id);
    }

    @Override
    public String getTypeName()
    {
        return RX_USER;
    }

    /**
     * Returns the UUID text, just as getName does.
     */
    public String getUserName()
    {
        return getName();
    }

    /**
     * Uses instanceof instead of the base class's exact-class test, so a subclass instance with
     * the same id also compares equal. hashCode is still the inherited id hash, so equals and
     * hashCode stay consistent.
     */
    @SuppressWarnings( "EqualsWhichDoesntCheckParameterClass" )
    @Override
    public boolean equals( final Object o )
    {
        if( this == o )
            return true;
        if( o == null || o instanceof RxUserPrincipal == false )
            return false;

        final RxUserPrincipal that = (RxUserPrincipal)o;
        return id.equals(that.id);
    }

    /**
     * Adds a label for each of the three fixed ids. For example, the system id gives "SYSTEM_USER:
     * rx-user:" plus the UUID, and any other id gets "USER: ".
     */
    @Override
    public String toString()
    {
        if( id.equals(ADMIN_USER_ID) )
            return "ADMIN_USER: " + super.toString();
        if( id.equals(RECOVERY_USER_ID) )
            return "RECOVERY_USER: " + super.toString();
        if( id.equals(SYSTEM_USER_ID) )
            return "SYSTEM_USER: " + super.toString();
        return "USER: " + super.toString();
    }

    private static final UUID ADMIN_USER_ID = UUID.fromString("aaaaa028-6831-4778-8db3-2005c873795e");
    private static final UUID RECOVERY_USER_ID = UUID.fromString("64c154b1-1079-4947-82bf-347084c19f14");
    private static final UUID SYSTEM_USER_ID = UUID.fromString("bd40f296-7d09-4c8e-804b-1226e5d375f3");

    /**
     * These constants must stay below the id fields. Static initializers run in text order, so
     * moving the constants above the ids would build principals with a null id.
     */
    public static final RxUserPrincipal ADMIN_USER_PRINCIPAL = new RxUserPrincipal(ADMIN_USER_ID);

    public static final RxUserPrincipal RECOVERY_USER_PRINCIPAL = new RxUserPrincipal(RECOVERY_USER_ID);

    public static final RxUserPrincipal SYSTEM_USER_PRINCIPAL = new RxUserPrincipal(SYSTEM_USER_ID);
}
