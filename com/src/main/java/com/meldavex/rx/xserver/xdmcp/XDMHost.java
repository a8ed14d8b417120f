/*
 * Immutable value holding one XDMCP host response: its name, address and status. Two hosts are
 * equal only when all three match, which lets a set drop repeated responses. The PROPERTYNAME
 * constants match the getters getName, getAddressAsString and getStatus.
 */
package com.meldavex.rx.xserver.xdmcp;

import java.io.Serializable;
import java.net.InetAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data object which models a single host as responded to an XDMCP query or broadcast request message.
 */
public class XDMHost implements Serializable
{
    @NotNull
    public static final String PROPERTYNAME_HOSTNAME = "name";

    /**
     * Names the addressAsString property served by getAddressAsString, not the address field.
     */
    @NotNull
    public static final String PROPERTYNAME_ADDRESS = "addressAsString";

    @NotNull
    public static final String PROPERTYNAME_STATUS = "status";

    @NotNull
    private final String name;

    @NotNull
    private final InetAddress address;

    @NotNull
    private final String status;

    /**
     * Constructor.
     * @param name Name
     * @param address Address
     * @param status Status
     */
    public XDMHost(@NotNull final String name, @NotNull final InetAddress address, @NotNull final String status)
    {
        this.name = name;
        this.address = address;
        this.status = status;
    }

    @NotNull
    public InetAddress getAddress()
    {
        return address;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getAddressAsString()
    {
        String result = address.getHostAddress();

        // Strip a leading slash, if present
        if((result.length() > 0) && (result.charAt(0) == '/'))
        {
            result = result.substring(1);
        }

        return result;
    }

    @NotNull
    public String getName()
    {
        return name;
    }

    @NotNull
    public String getStatus()
    {
        return status;
    }

    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final XDMHost xdmHost = (XDMHost) o;

        // Status is part of equality, so the same host reporting a new status counts as a separate
        // entry.
        return address.equals(xdmHost.address) && name.equals(xdmHost.name) && status.equals(xdmHost.status);
    }

    @Override
    public int hashCode()
    {
        int result = name.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + status.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString()
    {
        // InetAddress.toString gives the hostname/literal form, unlike getAddressAsString, which
        // gives only the numeric address.
        return name + "\t" + address.toString() + " (" + status + ")";
    }
}
